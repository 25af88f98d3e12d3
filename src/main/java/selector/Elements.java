/*
 * An ArrayList of jsoup Elements with helpers for the first entry, joined text and a deep clone;
 * the helpers cast every entry to Element.
 */
package selector;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Element;

public class Elements extends ArrayList {
    public Elements() {
    }

    public Elements(int initialCapacity) {
        super(initialCapacity);
    }

    public Elements(List elements) {
        super(elements);
    }

    @Override
    public Elements clone() {
        Elements clone = new Elements(size());
        for (Object anElement : this) clone.add(((Element) anElement).clone());
        return clone;
    }

    public Element first() {
        return isEmpty() ? null : (Element) get(0);
    }

    public String text() {
        StringBuilder sb = new StringBuilder();
        for (Object anElement : this) {
            Element element = (Element) anElement;
            // The separator depends on text already built, not on position: if the entries give ""
            // then "a", the result is "a" with no leading newline.
            if (sb.length() != 0) sb.append("\n");
            sb.append(element.u());
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return text();
    }

}
