package com.ixtetia.novel.view;

/**
 * Marker type of the view listener a screen hands to SearchSuggestHelper.
 */
public interface ViewCallback
{
}
