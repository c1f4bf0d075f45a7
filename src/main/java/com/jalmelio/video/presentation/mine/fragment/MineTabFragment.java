/*
 * Base class for the tabs of the mine screen, with an empty ensureTarget. It also provides a
 * factory that turns a tab type and its config into a fragment: MINE_VIDEO and GRID give a
 * VideosGridFragment, and HTML gives a MineH5Fragment, each for the config's url.
 */
package com.jalmelio.video.presentation.mine.fragment;

import com.jalmelio.video.common.fragment.BaseLoadFragment;
import com.jalmelio.video.common.fragment.VideosGridFragment;
import com.jalmelio.video.presentation.mine.pojo.MineHomePOJO;

public class MineTabFragment extends BaseLoadFragment {

    public static final String TAB_TYPES = new StringBuffer()
            .append("MINE_VIDEO")
            .append("GRID")
            .append("HTML")
            .toString();


    /**
     * type must not be null, because equalsIgnoreCase is called on it. Matching ignores case, and
     * MINE_VIDEO and GRID yield the same kind of fragment. Callers must handle a null result for
     * any other type.
     */
    public static MineTabFragment createTabFragment(String type, MineHomePOJO.TabConfig tabConfig) {
        if (type.equalsIgnoreCase("MINE_VIDEO")) {
            return VideosGridFragment.newInstance(tabConfig.url);
        } else if (type.equalsIgnoreCase("HTML")) {
            return MineH5Fragment.newInstance(tabConfig.url);
        } else if (type.equalsIgnoreCase("GRID")) {
            return VideosGridFragment.newInstance(tabConfig.url);
        } else {
            return null;
        }
    }

    @Override
    public void ensureTarget() {

    }
}
