package com.dralalia.scb.viewpagerindicator;

/**
 * Allows the ViewPager parents to provide titles for their pages.
 *
 */
public interface TitleProvider {
    /**
     * Gets the title of the specified page.
     *
     * @param position the page to get the title for (zero based)
     * @return the title of the page.
     */
    String getTitle(int position);
}
