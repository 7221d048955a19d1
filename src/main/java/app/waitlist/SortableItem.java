package app.waitlist;

import java.io.Serializable;
import java.math.BigInteger;
import java.text.Collator;
import java.util.Comparator;

/**
 * Sortable item with comparators over code, priority and category. Every string comparison goes
 * through compareNatural.
 */
public class SortableItem implements Serializable {
    private String code;
    private int priority;
    private String category;
    private String title;

    public static Comparator BY_CODE = new Comparator() {
        public int compare(Object o, Object o1) {
            return compareByCode((SortableItem) o, (SortableItem) o1);
        }

        public int compareByCode(final SortableItem d1, final SortableItem d2) {
            return compareNatural(d1.code, d2.code);
        }
    };

    /**
     * Descending by swapping the arguments, so empty codes sort last.
     */
    public static Comparator BY_CODE_DESC = new Comparator() {
        public int compare(Object o, Object o1) {
            return compareByCodeDesc((SortableItem) o, (SortableItem) o1);
        }

        public int compareByCodeDesc(final SortableItem d1, final SortableItem d2) {
            return compareNatural(d2.code, d1.code);
        }
    };

    public static Comparator BY_PRIORITY_CODE = new Comparator() {
        public int compare(Object o, Object o1) {
            return compareByPriorityCode((SortableItem) o, (SortableItem) o1);
        }

        public int compareByPriorityCode(final SortableItem d1, final SortableItem d2) {
            int sortBy = Integer.compare(d1.priority, d2.priority);
            if (sortBy == 0)
                sortBy = compareNatural(d1.code, d2.code);
            return sortBy;
        }
    };

    /**
     * Priority descending, but ties on code stay ascending.
     */
    public static Comparator BY_PRIORITY_CODE_DESC = new Comparator() {
        public int compare(Object o, Object o1) {
            return compareByPriorityCodeDesc((SortableItem) o, (SortableItem) o1);
        }

        public int compareByPriorityCodeDesc(final SortableItem d1, final SortableItem d2) {
            int sortBy = Integer.compare(d2.priority, d1.priority);
            if (sortBy == 0)
                sortBy = compareNatural(d1.code, d2.code);
            return sortBy;
        }
    };
    public static Comparator BY_PRIORITY_CATEGORY = new Comparator() {
        public int compare(Object o, Object o1) {
            return compareByPriorityCategory((SortableItem) o, (SortableItem) o1);
        }

        public int compareByPriorityCategory(final SortableItem d1, final SortableItem d2) {
            int sortBy = Integer.compare(d1.priority, d2.priority);

            if (sortBy == 0) {
                // Empty categories are replaced so that they sort towards the end
                String category1 = "zzzzzzzzzz";
                String category2 = "zzzzzzzzzz";

                // Only an empty category is replaced. A whitespace-only one is kept,
                // compareNatural treats it as blank, and it sorts first. Category must be
                // non-null.
                if (!d1.category.isEmpty())
                    category1 = d1.category;
                if (!d2.category.isEmpty())
                    category2 = d2.category;

                sortBy = compareNatural(category1, category2);
            }
            return sortBy;
        }
    };

    public static Comparator BY_PRIORITY_DESC_CATEGORY = new Comparator() {
        public int compare(Object o, Object o1) {
            return compareByPriorityDescCategory((SortableItem) o, (SortableItem) o1);
        }

        public int compareByPriorityDescCategory(final SortableItem d1, final SortableItem d2) {
            int sortBy = Integer.compare(d2.priority, d1.priority);

            if (sortBy == 0) {
                // Same substitution as in BY_PRIORITY_CATEGORY.
                String category1 = "zzzzzzzzzz";
                String category2 = "zzzzzzzzzz";

                if (!d1.category.isEmpty())
                    category1 = d1.category;
                if (!d2.category.isEmpty())
                    category2 = d2.category;

                sortBy = compareNatural(category1, category2);
            }
            return sortBy;
        }
    };
    public static Comparator BY_CATEGORY_CODE = new Comparator() {
        public int compare(Object o, Object o1) {
            return compareByCategoryCode((SortableItem) o, (SortableItem) o1);

        }

        public int compareByCategoryCode(final SortableItem d1, final SortableItem d2) {
            String category1 = "zzzzzzzzzz";
            String category2 = "zzzzzzzzzz";

            if (!d1.category.isEmpty())
                category1 = d1.category;
            if (!d2.category.isEmpty())
                category2 = d2.category;

            int sortBy = compareNatural(category1, category2);

            if (sortBy == 0)
                sortBy = compareNatural(d1.code, d2.code);

            return sortBy;
        }
    };
    public static Comparator BY_CATEGORY_DESC_CODE = new Comparator() {
        public int compare(Object o, Object o1) {
            return compareByCategoryDescCode((SortableItem) o, (SortableItem) o1);
        }

        // No substitution here. Empty categories still sort last because compareNatural puts
        // blanks first and the arguments are swapped.
        public int compareByCategoryDescCode(final SortableItem d1, final SortableItem d2) {
            int sortBy = compareNatural(d2.category, d1.category);
            if (sortBy == 0)
                sortBy = compareNatural(d1.code, d2.code);
            return sortBy;
        }
    };
    public static Comparator BY_CATEGORY_PRIORITY = new Comparator() {
        public int compare(Object o, Object o1) {
            return compareByCategoryPriority((SortableItem) o, (SortableItem) o1);
        }

        public int compareByCategoryPriority(final SortableItem d1, final SortableItem d2) {
            String category1 = "zzzzzzzzzz";
            String category2 = "zzzzzzzzzz";

            if (!d1.category.isEmpty())
                category1 = d1.category;
            if (!d2.category.isEmpty())
                category2 = d2.category;

            int sortBy = compareNatural(category1, category2);

            if (sortBy == 0)
                sortBy = Integer.compare(d1.priority, d2.priority);
            return sortBy;
        }
    };

    public static Comparator BY_CATEGORY_DESC_PRIORITY = new Comparator() {
        public int compare(Object o, Object o1) {
            return compareByCategoryDescPriority((SortableItem) o, (SortableItem) o1);
        }

        // Category descending, then priority ascending.
        public int compareByCategoryDescPriority(final SortableItem d1, final SortableItem d2) {
            int sortBy = compareNatural(d2.category, d1.category);

            if (sortBy == 0)
                sortBy = Integer.compare(d1.priority, d2.priority);

            return sortBy;
        }
    };


    /**
     * Compares two strings using the collation rules of the default locale.
     *
     * @param string1 - The left side of the comparison.
     * @param string2 - The right side of the comparison.
     * @return a negative value if the left side sorts first, 0 if both are equal
     * and a positive value if the right side sorts first.
     */
    private static int compareCollated(final String string1, final String string2) {
        // Follows the default locale, so non-digit order can differ between devices.
        return Collator.getInstance().compare(string1, string2);
    }

    /**
     * Compares two strings of digits by their integer values.
     *
     * @param string1 - The left side of the comparison as a number
     * @param string2 - The right side of the comparison as a number.
     * @return a negative value, 0 or a positive value as the left value is less than, equal to
     * or greater than the right value.
     */
    private static int compareNumeric(final String string1, final String string2) {
        // Example: "10" vs "9" gives 1, so 9 sorts first.
        return new BigInteger(string1).compareTo(new BigInteger(string2));
    }

    /**
     * Compares two strings in a "Natural order" where the runs of digits contained within the
     * strings are compared as numbers and the other characters by collation.
     * Empty or missing strings sort before non-empty ones.
     *
     * @param string1 - the left side of the comparison.
     * @param string2 - the right side of the comparison.
     * @return a negative value if the left side sorts first, 0 if both are equal
     * and a positive value if the right side sorts first.
     */
    private static int compareNatural(final String string1, final String string2) {
        // Null and blank (after trim) compare equal to each other and sort before any non-blank
        // string.
        if ((string1 == null || string1.trim().isEmpty()) &&
                (string2 != null && !string2.trim().isEmpty()))
            return -1;

        if ((string2 == null || string2.trim().isEmpty()) &&
                (string1 != null && !string1.trim().isEmpty()))
            return 1;

        if ((string1 == null || string1.trim().isEmpty()) &&
                (string2 == null || string2.trim().isEmpty()))
            return 0;

        // Leading and trailing spaces are ignored.
        final String value1 = string1.trim();
        final String value2 = string2.trim();

        int index1 = 0;
        int index2 = 0;

        // Example: "item10" vs "item9". The chunks i, t, e, m tie, then 10 vs 9 gives 1, so
        // "item9" sorts first.
        while ((index1 < value1.length()) && (index2 < value2.length())) {
            final String chunk1 = nextChunk(value1, index1);
            final String chunk2 = nextChunk(value2, index2);

            index1 += chunk1.length();
            index2 += chunk2.length();

            int result = 0;

            // If both chunks contain numeric characters, sort them numerically
            if (Character.isDigit(chunk1.charAt(0)) && Character.isDigit(chunk2.charAt(0))) {
                result = compareNumeric(chunk1, chunk2);
            } else {
                result = compareCollated(chunk1, chunk2);
            }

            if (result != 0) {
                return result;
            }
        }
        // All chunks tie, so the longer string sorts after. Example: "ab" vs "abc" gives -1, and
        // "a01" vs "a1" gives 1 because 01 and 1 tie numerically.
        return Integer.signum(value1.length() - value2.length());
    }

    // Returns the run of digits starting at startIndex, or the single character there
    private static String nextChunk(final String inputString, final int startIndex) {
        final StringBuilder result = new StringBuilder();
        // startIndex must lie within the string. Example: "ab12c" at 2 gives "12".
        if (Character.isDigit(inputString.charAt(startIndex))) {
            for (int len = startIndex; len < inputString.length(); len++) {
                if (Character.isDigit(inputString.charAt(len))) {
                    result.append(inputString.charAt(len));
                } else {
                    break;
                }
            }
        } else {
            result.append(inputString.charAt(startIndex));
        }

        return result.toString();
    }

   public String getTitle() {
        return this.title;
    }

    public String getCode() {
        return this.code;
    }

    public String getCategory() {
        return this.category;
    }

    public int getPriority() {
        return this.priority;
    }


    public void setTitle(final String title) {
        this.title = title;
    }

    public void setCode(final String code) {
        this.code = code;
    }

    public void setCategory(final String category) {
        this.category = category;
    }

    public void setPriority(final int priority) {
        this.priority = priority;
    }
}
