/*
 * Stand-in for Skeleton (com.ethanhua.skeleton), a library not served here: binds a skeleton screen of
 * placeholder rows to a RecyclerView.
 */
package com.ethanhua.skeleton;

import androidx.recyclerview.widget.RecyclerView;

public class Skeleton {

    public static SkeletonScreen.Builder bind(RecyclerView recyclerView) {
        return new SkeletonScreen.Builder(recyclerView);
    }
}
