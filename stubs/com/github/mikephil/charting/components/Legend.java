// Replacement for MPAndroidChart's class of the same name (the library is not served by any
// registry reachable here); only the members the trending screen calls.
package com.github.mikephil.charting.components;

/**
 * The chart's legend; the replacement chart draws none.
 */
public class Legend extends ComponentBase {
}
