/*
 * Loads the book category list once, in initData, and shows it in a four-column grid in which
 * category titles take a whole row and subcategories one cell each; the single reply replaces the
 * adapter's data.
 */
package lorroza.listenbooks.android.fragment;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.adapter.ClassificationAdapter;
import lorroza.listenbooks.android.bean.Classification;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.url.UrlUtils;

public class ClassificationFragment extends BaseFragment {

    private View view;
    private RecyclerView recycleView;
    private ClassificationAdapter adapter;
    private Classification bean;
    /**
     * Column count of the grid; a title item spans all of it.
     */
    private final int SPAN_COUNT = 4;

    @Override
    public View setContentLayout(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.collection_fragment_layout,null);
        return view;
    }

    @Override
    public void initView() throws Exception {
        recycleView = view.findViewById(R.id.recycleView);
    }

    @Override
    public void initData() throws Exception {
        super.initData();
        // Created before the span lookup, because the lookup asks the adapter for the view type at
        // each position.
        adapter = new ClassificationAdapter(getActivity());

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),SPAN_COUNT);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 1 为分类标题，占满一行；2 为子分类，占一格
                switch (adapter.getItemViewType(position)){
                    case 1:
                        return SPAN_COUNT;

                    case 2:
                        return 1;

                }

                return -1;
            }
        });


        recycleView.setLayoutManager(gridLayoutManager);
        recycleView.setAdapter(adapter);

        // Sent with no parameters; the reply arrives in handleActionSuccess under the action
        // "Classification".
        new OKhttpRequest(this).get(Classification.class,"Classification", UrlUtils.LIST,null);

    }

    @Override
    public void initListener() {
        super.initListener();
    }

    @Override
    public void handleActionError(String action, Object data) {
        super.handleActionError(action, data);
    }

    @Override
    public void handleActionSuccess(String action, Object data) {
        super.handleActionSuccess(action, data);
        // Every success is treated as the category reply, since this fragment sends only that one
        // request; only the book list of the bean reaches the adapter.
        bean = (Classification) data;
        List<Classification.BookClassif> bookClassifList = bean.getBook();

        adapter.setData(bookClassifList);
        adapter.notifyDataSetChanged();

    }
}
