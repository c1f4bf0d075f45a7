/*
 * Notice payload parsed from DialogItem.data: a title, an HTML description, an optional cover
 * image, and a "more" label shown when the notice has a target.
 */
package com.jalmelio.video.presentation.message.pojo;

import com.duanqu.qupaicustomui.dao.UniversalImagePOJO;
import com.jalmelio.video.common.contract.pojo.BaseTargetPOJO;

public class DialogNoticeItem extends BaseTargetPOJO {
    public String id;
    public String title;
    public String desc;
    public String more;

    public UniversalImagePOJO cover;
}
