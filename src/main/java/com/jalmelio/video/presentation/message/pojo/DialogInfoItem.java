/*
 * Payload for an info row's context card, parsed from DialogItem.data: title, icon URL and HTML
 * description.
 */
package com.jalmelio.video.presentation.message.pojo;

import com.jalmelio.video.common.contract.pojo.BaseTargetPOJO;

public class DialogInfoItem extends BaseTargetPOJO {
    public String ctxTitle;
    public String ctxIcon;
    public String ctxDesc;
}
