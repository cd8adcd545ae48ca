/*
 * Names four ways of painting an area. Each constant overrides toString to return a readable
 * label, such as "Fill paint", instead of its constant name.
 */
package lt.selmera.chart.style.enums;

public enum PaintMode implements StyleObject {
    FILL_PAINT {
        @Override
        public String toString() {
            return "Fill paint";
        }
    },
    GRADIENT_PAINT {
        @Override
        public String toString() {
            return "Gradient paint";
        }
    },
    HATCH_PAINT {
        @Override
        public String toString() {
            return "Hatch paint";
        }
    },
    IMAGE_PAINT {
        @Override
        public String toString() {
            return "Image paint";
        }
    };
}
