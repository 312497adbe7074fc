/*
 * Configures a RecyclerView to show an item list. It attaches a shared spacing decoration and a
 * vertical linear layout, and turns off change animations. It then wraps the given ItemListAdapter
 * in a draggable or plain view adapter, sets that wrapper's display order, installs it, and
 * finally hands the activity to the inner adapter.
 */
package com.welrifen.core.item.itemslist;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.welrifen.core.item.ItemListAdapter;
import com.welrifen.util.ApiCompatibility;
import com.welrifen.util.Constants;
import com.welrifen.util.RecyclerViewDecoration;
import com.torvenex.android.applications.welrifen.v1_0.R;

public class RecyclerHelperItem implements Constants {
    /**
     * One decoration instance is shared by every RecyclerView wired here.
     */
    private static RecyclerView.ItemDecoration decoration = new RecyclerViewDecoration(6, 6, 0, 0);

    private RecyclerHelperItem() {
        // prevent instantiation
    }

    public static void wireUp(Activity activity, final RecyclerView mRecyclerView, ItemListAdapter adapter, final boolean enableAdapterDragging) {
        // Removing first keeps repeated wireUp calls on the same view from stacking the decoration
        // twice.
        mRecyclerView.removeItemDecoration(decoration);
        mRecyclerView.addItemDecoration(decoration);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
        ApiCompatibility.setSupportsChangeAnimations(mRecyclerView, false);
        mRecyclerView.setHasFixedSize(true);

        RecyclerView.Adapter<ItemViewHolder> wrappedAdapter;
        if (enableAdapterDragging) {
            wrappedAdapter = new ItemAdapterDraggable(adapter, mRecyclerView);
        } else {
            wrappedAdapter = new ItemAdapter(adapter, mRecyclerView);
        }
        // Either wrapper is cast here, so both must implement IReversibleDisplyOrder or this
        // throws ClassCastException.
        IReversibleDisplyOrder reversible = (IReversibleDisplyOrder) wrappedAdapter;
        reversible.setDisplayOrder();
        mRecyclerView.setAdapter(wrappedAdapter);

        adapter.setActivity(activity);
    }

    public static RecyclerView findRecyclerView(ViewGroup rootView) {
        // findViewById returns null when the layout has no view with this id.
        return (RecyclerView) rootView.findViewById(R.id.LayoutItemList);
    }
}
