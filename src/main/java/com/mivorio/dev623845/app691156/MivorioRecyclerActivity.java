/*
 * Builds the grid after the base onCreate has set the content view: a column layout manager
 * planned around PLANNED_COLUMNS and an adapter over the class names from getActivityClassNames.
 * Each bind resolves a name to a component in this package, labels it from the manifest and stores
 * it on the holder. A click on the holder starts that component through ActivityStarter.
 */
package com.mivorio.dev623845.app691156;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A screen whose grid lists the screens named in getActivityClassNames(), each under its label; a
 * tap opens that screen. The content view holds a DetachingRecyclerView with id recycler.
 */
public abstract class MivorioRecyclerActivity extends MivorioActivity {
    /**
     * The column count planned for the reference width; ColumnGridLayoutManager can use another
     * count when adaptive columns are on, as the dashboard test shows with 3 becoming 4.
     */
    private static final int PLANNED_COLUMNS = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate inflates the content view, so the recycler lookup must come after it;
        // finish() there does not stop this method, so the grid is built even for a closing
        // screen.
        super.onCreate(savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new ColumnGridLayoutManager(this, PLANNED_COLUMNS));
        recyclerView.setAdapter(new ScreenAdapter(getActivityClassNames()));
    }

    private final class ScreenAdapter extends RecyclerView.Adapter<ScreenHolder> {
        /**
         * The adapter keeps the array it was given, and getItemCount reads its length, so the grid
         * has one entry per name.
         */
        private final String[] classNames;

        ScreenAdapter(String[] classNames) {
            this.classNames = classNames;
        }

        @Override
        public int getItemCount() {
            return classNames.length;
        }

        @Override
        public ScreenHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ScreenHolder(LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false));
        }

        @Override
        public void onBindViewHolder(ScreenHolder holder, int position) {
            // An entry named Gallery214841 becomes the component <package>.Gallery214841 inside
            // this app.
            ComponentName component = new ComponentName(MivorioRecyclerActivity.this,
                    getPackageName() + "." + classNames[position]);
            // The component is stored before the label lookup, so the tap target is set even when
            // that lookup throws.
            holder.component = component;
            try {
                PackageManager packageManager = getPackageManager();
                holder.label.setText(packageManager.getActivityInfo(component, 0).loadLabel(packageManager));
            } catch (PackageManager.NameNotFoundException e) {
                // A name with no manifest entry falls back to showing the raw class name as its
                // label.
                holder.label.setText(classNames[position]);
            }
        }
    }

    private final class ScreenHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView label;
        ComponentName component;

        ScreenHolder(View view) {
            super(view);
            label = (TextView) view.findViewById(android.R.id.text1);
            // The holder is its own listener and reads component at click time, so a recycled view
            // opens whatever it was last bound to.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            ActivityStarter.start(MivorioRecyclerActivity.this, new Intent().setComponent(component));
        }
    }
}
