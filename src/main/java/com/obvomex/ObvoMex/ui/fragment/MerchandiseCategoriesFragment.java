/*
 * Filter panel that lists merchandise categories with apply and remove buttons. Categories come
 * from the AppSession cache when it holds a list and otherwise from a RestContext request, and
 * either source fills a MerchandiseCategoryAdapter. Apply sends the ids of the selected categories
 * to the MerchandiseFilterCallback, and remove clears the selection and tells the callback to drop
 * the filter. The callback is set through its setter, and without it neither button does anything.
 */
package com.obvomex.ObvoMex.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MerchandiseCategories;
import com.obvomex.ObvoMex.api.model.response.ResponseList;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.listeners.MerchandiseFilterCallback;
import com.obvomex.ObvoMex.ui.DividerItemDecoration;
import com.obvomex.ObvoMex.ui.adapter.MerchandiseCategoryAdapter;
import com.obvomex.ObvoMex.ui.custom.LoaderView;
import com.obvomex.ObvoMex.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class MerchandiseCategoriesFragment extends BaseFragment implements View.OnClickListener {

    private MerchandiseCategoryAdapter adapter;
    private MerchandiseFilterCallback merchandiseFilterCallback;
    private TextView tvNoContent;
    private LoaderView loaderView;

    public static MerchandiseCategoriesFragment newInstance() {
        return new MerchandiseCategoriesFragment();
    }

    public void setMerchandiseFilterCallback(MerchandiseFilterCallback merchandiseFilterCallback) {
        this.merchandiseFilterCallback = merchandiseFilterCallback;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated against the container without attaching, as fragments require.
        return inflater.inflate(R.layout.navigation_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first because setData uses the adapter, tvNoContent and loaderView
        // that it creates.
        initViews(view);
        setData();
    }

    private void initViews(View view) {
        tvNoContent = view.findViewById(R.id.tvNoContent);
        loaderView = view.findViewById(R.id.loaderview);
        TextView tvHeader = view.findViewById(R.id.tvHeader);
        Button buttonApply = view.findViewById(R.id.button_apply);
        Button buttonRemove = view.findViewById(R.id.button_remove);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);

        tvHeader.setText(R.string.txt_filter_merchandise_categories);
        tvHeader.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvHeader.getLayoutParams();
        // Pushes the header down by 50 dp converted to pixels.
        layoutParams.topMargin = (int) AppUtils.convertDpToPixelTop(50f, getContext());
        buttonApply.setVisibility(View.VISIBLE);
        buttonRemove.setVisibility(View.VISIBLE);
        buttonApply.setOnClickListener(this);
        buttonRemove.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), layoutManager.getOrientation()));
        // The adapter starts empty and is filled by setData.
        adapter = new MerchandiseCategoryAdapter(getLifecycleActivity());
        recyclerView.setAdapter(adapter);
    }

    private void setData() {
        // A cached list, even an empty one, takes precedence; an empty cache shows "No categories
        // available" without any network request.
        if (AppSession.getInstance().getMerchandiseCategoriesList() != null) {
            List<MerchandiseCategories> list = AppSession.getInstance().getMerchandiseCategoriesList();
            if (!list.isEmpty()) {
                adapter.addAll(list);
            } else {
                tvNoContent.setText("No categories available");
                tvNoContent.setVisibility(View.VISIBLE);
            }
        } else {
            loaderView.setVisibility(View.VISIBLE);
            // The request is made only when the cache is null; the loader hides as soon as any
            // response arrives.
            RestContext.getMerchandiseCategories(response -> {
                loaderView.setVisibility(View.GONE);
                if (!response.isSuccess()) {
                    // On failure the error is shown and the list stays empty.
                    showResponseError(response);
                    return;
                }
                // A successful response is treated as a list of categories.
                ResponseList<MerchandiseCategories> list = (ResponseList<MerchandiseCategories>) response;
                if (!list.isEmpty()) {
                    adapter.addAll(list);
                } else {
                    tvNoContent.setText("No categories available");
                    tvNoContent.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.button_apply) {
            if (merchandiseFilterCallback == null) return;
            // send category id to filter the merchandise
            List<Integer> categoryId = new ArrayList<>();
            // Ids follow the order of the adapter's selected items; for example selected
            // categories 3 and 7 give [3, 7], and an empty selection sends an empty list.
            for (MerchandiseCategories category : adapter.getSelectedItems()) {
                categoryId.add(category.getId());
            }
            merchandiseFilterCallback.onApplyFilter(categoryId);
        } else if (id == R.id.button_remove) {
            if (merchandiseFilterCallback != null) {
                // reset the categories and clear the filter
                adapter.getSelectedItems().clear();
                adapter.setAllSelected(false);
                adapter.notifyDataSetChanged();
                merchandiseFilterCallback.onClearFilter();
            }
        }
    }
}
