// Stand-in for the SlideAndDragListView library (com.yydcdut.sdlv), written for this app: only the calls the app makes.
package com.yydcdut.sdlv;

/**
 * A plain holder: this stand-in draws no slide menu.
 */
public final class Menu {

    private final boolean wrapContent;

    public Menu(boolean wrapContent) {
        this.wrapContent = wrapContent;
    }
}
