/*
 * Combines several SyncTask matchers into one: OrEvaluator matches when any child matches,
 * AndEvaluator only when every child does. Both keep the children in a shared list but test only
 * the first index of them. Adding moves index to the list's end, so current and replace act on the
 * last child.
 */
package selector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.jsoup.nodes.Element;

import strings.StringHelper;

abstract class CombiningEvaluator extends SyncTask {
    final ArrayList contents;
    /**
     * This is the number of children that matches consults, and setIndexToEnd keeps it equal to
     * contents.size(). At zero, Or returns false and And returns true.
     */
    int index;

    static final class OrEvaluator extends CombiningEvaluator {
        @Override
        public boolean matches(Element root, Element element) {
            for (int i = 0; i < index; i++) {
                if (((SyncTask) contents.get(i)).matches(root, element)) {
                    return true;
                }
            }
            return false;
        }

        public void add(SyncTask e) {
            contents.add(e);
            setIndexToEnd();
        }

        @Override
        public String toString() {
            return String.format(":or%s", contents);
        }

    }

    static final class AndEvaluator extends CombiningEvaluator {
        AndEvaluator(Collection evaluators) {
            super(evaluators);
        }

        AndEvaluator(SyncTask... evaluators) {
            this(Arrays.asList(evaluators));
        }

        @Override
        public boolean matches(Element root, Element element) {
            for (int i = 0; i < index; i++) {
                if (!((SyncTask) contents.get(i)).matches(root, element)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public String toString() {
            return StringHelper.join(contents, " ");
        }
    }

    CombiningEvaluator() {
        contents = new ArrayList();
        index = 0;
    }

    CombiningEvaluator(Collection evaluators) {
        this();
        contents.addAll(evaluators);
        setIndexToEnd();
    }

    /**
     * Overwrites the last counted child; with index 0 the position is -1 and ArrayList.set throws.
     */
    void replace(SyncTask replacer) {
        contents.set(index - 1, replacer);
    }

    SyncTask current() {
        return index > 0 ? (SyncTask) contents.get(index - 1) : null;
    }

    void setIndexToEnd() {
        index = contents.size();
    }

}
