package androidx.recyclerview;

/**
 * Each array below lists attribute ids in ascending order, and a styleable's offset constants are
 * positions in its array, so inserting or removing an entry shifts every later offset.
 */
public final class R$styleable {
    /**
     * Several arrays repeat an id, such as the first entry here, which also appears in
     * GradientColorItem; each array is still indexed only by its own offsets.
     */
    public static final int[] ColorStateListItem={
        16843173, 16843551, 16844359, 2130968618, 2130968855
        };

    /**
     * Two entries, so any offset into this array must be 0 or 1.
     */
    public static final int[] CoordinatorLayout={
        2130968854, 2130969012
        };

    /**
     * Seven entries; offsets into this array run from 0 to 6.
     */
    public static final int[] CoordinatorLayout_Layout={
        16842931, 2130968860, 2130968861, 2130968862, 2130968906, 2130968915, 2130968916
        };

    /**
     * Seven entries; offsets into this array run from 0 to 6.
     */
    public static final int[] FontFamily={
        2130968799, 2130968800, 2130968801, 2130968802, 2130968803, 2130968804, 2130968805
        };

    /**
     * Ten entries; offsets into this array run from 0 to 9.
     */
    public static final int[] FontFamilyFont={
        16844082, 16844083, 16844095, 16844143, 16844144, 2130968797, 2130968806, 2130968807, 2130968808, 2130969110
        };

    /**
     * Twelve entries, the longest array here; offsets run from 0 to 11.
     */
    public static final int[] GradientColor={
        16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051
        };

    /**
     * Two entries; the first matches the first entry of ColorStateListItem.
     */
    public static final int[] GradientColorItem={
        16843173, 16844052
        };

    /**
     * Eleven entries matched one to one by RecyclerView_android_orientation (0) through
     * RecyclerView_stackFromEnd (10); adding an attribute here means renumbering those constants.
     */
    public static final int[] RecyclerView={
        16842948, 16842993, 2130968790, 2130968791, 2130968792, 2130968793, 2130968794, 2130968859, 2130968977, 2130969000, 2130969006
        };

    /**
       <p>This symbol is the offset where the {@link android.R.attr#orientation}
      attribute's value can be found in the {@link #RecyclerView} array.


       @attr name android:orientation
     */
    public static final int RecyclerView_android_orientation = 0;

    /**
       <p>This symbol is the offset where the {@link android.R.attr#descendantFocusability}
      attribute's value can be found in the {@link #RecyclerView} array.


       @attr name android:descendantFocusability
     */
    public static final int RecyclerView_android_descendantFocusability = 1;

    /**
       <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#fastScrollEnabled}
      attribute's value can be found in the {@link #RecyclerView} array.


       @attr name androidx.recyclerview:fastScrollEnabled
     */
    public static final int RecyclerView_fastScrollEnabled = 2;

    /**
       <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#fastScrollHorizontalThumbDrawable}
      attribute's value can be found in the {@link #RecyclerView} array.


       @attr name androidx.recyclerview:fastScrollHorizontalThumbDrawable
     */
    public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 3;

    /**
       <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#fastScrollHorizontalTrackDrawable}
      attribute's value can be found in the {@link #RecyclerView} array.


       @attr name androidx.recyclerview:fastScrollHorizontalTrackDrawable
     */
    public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 4;

    /**
       <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#fastScrollVerticalThumbDrawable}
      attribute's value can be found in the {@link #RecyclerView} array.


       @attr name androidx.recyclerview:fastScrollVerticalThumbDrawable
     */
    public static final int RecyclerView_fastScrollVerticalThumbDrawable = 5;

    /**
       <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#fastScrollVerticalTrackDrawable}
      attribute's value can be found in the {@link #RecyclerView} array.


       @attr name androidx.recyclerview:fastScrollVerticalTrackDrawable
     */
    public static final int RecyclerView_fastScrollVerticalTrackDrawable = 6;

    /**
       <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#layoutManager}
      attribute's value can be found in the {@link #RecyclerView} array.


       @attr name androidx.recyclerview:layoutManager
     */
    public static final int RecyclerView_layoutManager = 7;

    /**
       <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#reverseLayout}
      attribute's value can be found in the {@link #RecyclerView} array.


       @attr name androidx.recyclerview:reverseLayout
     */
    public static final int RecyclerView_reverseLayout = 8;

    /**
       <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#spanCount}
      attribute's value can be found in the {@link #RecyclerView} array.


       @attr name androidx.recyclerview:spanCount
     */
    public static final int RecyclerView_spanCount = 9;

    /**
       <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#stackFromEnd}
      attribute's value can be found in the {@link #RecyclerView} array.


       @attr name androidx.recyclerview:stackFromEnd
     */
    public static final int RecyclerView_stackFromEnd = 10;
}
