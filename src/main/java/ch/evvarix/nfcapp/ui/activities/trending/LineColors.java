/*
 * Fixed, ordered list of five color resource ids for the trend lines; TrendingGraph takes the
 * color at a series' position and falls back to the last entry when there are more series than
 * colors.
 */
package ch.evvarix.nfcapp.ui.activities.trending;

import de.trox.flowcheck.R;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class LineColors {
    private static final List<Integer> lineColors;

    static {

        // The position in this list is the series index: the first parameter gets color 1, the
        // fifth and any later ones get color 5.
        lineColors = CollectionsKt.listOf( new Integer[]{
                R.color.trending_graph_line_color_1,
                R.color.trending_graph_line_color_2,
                R.color.trending_graph_line_color_3,
                R.color.trending_graph_line_color_4,
                R.color.trending_graph_line_color_5
        } );
    }
    public static final List<Integer> getLineColors() {
        return lineColors;
    }
}
