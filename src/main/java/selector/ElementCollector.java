/*
 * Walks the tree under root with a Traversor and gathers every Element the given SyncTask accepts
 * into a new Elements list, in the order the traversal reaches their tail callbacks.
 */
package selector;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

public abstract class ElementCollector {
    public static Elements collect(SyncTask evaluator, Element root) {
        Elements elements = new Elements();
        new Traversor(new CollectingVisitor(root, elements, evaluator)).traverse(root);
        return elements;
    }

    private static class CollectingVisitor implements Visitor {
        private final Element root;
        private final Elements elements;
        private final SyncTask evaluator;

        CollectingVisitor(Element root, Elements elements, SyncTask evaluator) {
            this.root = root;
            this.elements = elements;
            this.evaluator = evaluator;
        }

        @Override
        public void head(Node node, int depth) {}

        /**
         * Matching happens in tail rather than head, and non-Element nodes are skipped. Root is
         * passed along so the matcher can test each element relative to it.
         */
        @Override
        public void tail(Node node, int depth) {
            if (node instanceof Element) {
                Element el = (Element) node;
                if (evaluator.matches(root, el)) {
                    elements.add(el);
                }
            }
        }
    }
}
