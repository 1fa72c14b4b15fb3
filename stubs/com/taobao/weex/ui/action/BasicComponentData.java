// Stand-in for the Weex engine's data of a component: its ref and laid-out width.
package com.taobao.weex.ui.action;

public class BasicComponentData {
    private final String ref;
    private final float layoutWidth;

    /** layoutWidth in px */
    public BasicComponentData(String ref, float layoutWidth) {
        this.ref = ref;
        this.layoutWidth = layoutWidth;
    }

    public String getRef() {
        return ref;
    }

    public float getLayoutWidth() {
        return layoutWidth;
    }
}
