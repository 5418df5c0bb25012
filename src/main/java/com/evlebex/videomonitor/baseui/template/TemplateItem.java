/*
 * An empty item model, with no data, for the template adapter.
 */
package com.evlebex.videomonitor.baseui.template;

public class TemplateItem {

    public TemplateItem() {
    }
}
