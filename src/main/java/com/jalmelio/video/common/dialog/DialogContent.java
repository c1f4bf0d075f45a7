/*
 * Plain holder for the header and button labels ConfirmDialog displays.
 */
package com.jalmelio.video.common.dialog;

public class DialogContent {
    public String headerText;
    public String confirmText;
    public String cancelText;
}
