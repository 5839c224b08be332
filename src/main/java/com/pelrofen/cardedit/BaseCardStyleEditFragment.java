/*
 * Shared base for the style-editing fragments: declares a boolean toggle callback and keeps the
 * activity's EditCallback for subclasses.
 */
package com.pelrofen.cardedit;

import androidx.fragment.app.Fragment;

/**
 * 编辑名片-名片样式-竖版和横版的基类
 */
public abstract class BaseCardStyleEditFragment extends Fragment {

    public interface ToggleListener {
        void onToggle(boolean toggle);
    }

    protected CardEditActivity.EditCallback listener;

}
