/*
 * Builds a search results page of five fixed category rows (novels, radio stations, authors,
 * announcers, tags), all read from the first NewSearchListBean in the list. onBindViewHolder
 * resets a recycled row, then picks a set*Data method by position. Each of those methods shows the
 * row only when its category has results, hides "more" below three entries, hides the divider when
 * no later category has data, and fills the nested URecyclerView with its own adapter. Tapping
 * "more" switches the SearchActivity's ViewPager to the page for that category.
 */
package lorroza.listenbooks.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.SearchActivity;
import lorroza.listenbooks.android.bean.ListBean;
import lorroza.listenbooks.android.bean.NewSearchListBean;
import lorroza.listenbooks.android.bean.search.AuthorListBean;
import lorroza.listenbooks.android.bean.search.RadioListBean;
import lorroza.listenbooks.android.bean.search.VoiceListBean;
import lorroza.listenbooks.android.view.URecyclerView;

public class NewSearchAdapter extends RecyclerView.Adapter<NewSearchAdapter.ViewHolder> {

    private SearchActivity context;
    private List<NewSearchListBean> list;

    /**
     * Row positions double as category ids, and the order 0 to 4 sets which sections lie below
     * each other, which the divider checks in the set*Data methods rely on.
     */
    private int novelType = 0;  // 0 .小说
    private int radioType = 1;  // 1 .电台
    private int authorType = 2; // 2 .作者
    private int voiceType = 3;  // 3 .播音
    private int labelType = 4;  // 4 .标签

    public NewSearchAdapter(SearchActivity context, List<NewSearchListBean> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.new_search_list_item_layout, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {
        // Any exception while binding, including get(0) on an empty list, is printed, and the row
        // keeps whatever visibility was set before it was thrown.
        try {
            // 所有分类的数据都取自第 0 条
            NewSearchListBean listBean = list.get(0);
            // Holders are recycled, so every bind starts from hidden content with divider and
            // "more" shown; a category with no results simply stays hidden.
            viewHolder.itemLayout.setVisibility(View.GONE);
            viewHolder.line.setVisibility(View.VISIBLE);
            viewHolder.clickMore.setVisibility(View.VISIBLE);

            // With a null first bean the row stays in its reset state and no "more" listener is
            // attached.
            if(listBean == null) return;

            if(position == novelType) {
                setNovelData(viewHolder, listBean.getLists(), position);
            } else if(position == radioType) {
                setRadioData(viewHolder, listBean.getRadio_list(), position);
            } else if(position == authorType) {
                setAuthorData(viewHolder, listBean.getAuthor_list(), position);
            } else if(position == voiceType) {
                setVoiceData(viewHolder, listBean.getAnnouncer_list(), position);
            } else if(position == labelType) {
                setLabelData(viewHolder, listBean.getTag_list(), position);
            }

            // Row positions map to ViewPager pages: novels 1, tags 2, radio 3, authors 4,
            // announcers 5; for example "more" on the authors row (position 2) selects page 4, and
            // every position 0 to 4 gets a non-zero page.
            viewHolder.clickMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tab = 0;
                    if(position == novelType) {
                        tab = 1;
                    } else if(position == radioType) {
                        tab = 3;
                    } else if(position == authorType) {
                        tab = 4;
                    } else if(position == voiceType) {
                        tab = 5;
                    } else if(position == labelType) {
                        tab = 2;
                    }
                    toTab(tab);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The count is always five whatever the data holds, because empty categories collapse by
        // staying GONE rather than being removed.
        return 5;
    }

    /**
     * Caches the row's title, content container, nested list, divider and "more" link, found once
     * per inflated view.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        private TextView searchTitle;
        private LinearLayout itemLayout;
        private URecyclerView recyclerView;
        private View line;
        private TextView clickMore;

        public ViewHolder(View itemView) {
            super(itemView);
            searchTitle = (TextView) itemView.findViewById(R.id.searchTitle);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.itemLayout);
            recyclerView = (URecyclerView) itemView.findViewById(R.id.uRecyclerView);
            line = itemView.findViewById(R.id.line);
            clickMore = (TextView) itemView.findViewById(R.id.clickMore);
        }
    }

    /**
     * Novel results go straight to SearchListRecommendAdapter as ListBean items, with no
     * conversion step.
     */
    private void setNovelData(ViewHolder viewHolder, List<ListBean> novelList, int position) throws Exception {

        if(novelList == null) return;

        if(novelList.size() == 0) return;

        viewHolder.itemLayout.setVisibility(View.VISIBLE);

        // "More" is shown only from three results up, e.g. two novels show without it and five
        // novels keep it.
        if(novelList.size() < 3) viewHolder.clickMore.setVisibility(View.GONE);

        NewSearchListBean listBean = list.get(0);
        // Radio, authors, announcers and tags all sit below novels, so when all four are empty
        // this is the last visible section and loses its divider.
        if(listBean.getRadio_list().size() == 0 && listBean.getAuthor_list().size() == 0 && listBean.getAnnouncer_list().size() == 0 && listBean.getTag_list().size() == 0) {
            viewHolder.line.setVisibility(View.GONE);
        }

        viewHolder.searchTitle.setText("小说");
        // A new layout manager and nested adapter are created on every bind, so a recycled holder
        // never keeps the previous category's items.
        viewHolder.recyclerView.setLayoutManager(new LinearLayoutManager(context));
        SearchListRecommendAdapter searchListRecommendAdapter = new SearchListRecommendAdapter(context, novelList);
        viewHolder.recyclerView.setAdapter(searchListRecommendAdapter);
    }

    private void setRadioData(ViewHolder viewHolder, List<NewSearchListBean.RadioListBean> radioList, int position) throws Exception {

        if(radioList == null) return;

        if(radioList.size() == 0) return;

        viewHolder.itemLayout.setVisibility(View.VISIBLE);

        NewSearchListBean listBean = list.get(0);
        // Only authors, announcers and tags lie below the radio row, so just those three decide
        // whether its divider shows.
        if(listBean.getAuthor_list().size() == 0 && listBean.getAnnouncer_list().size() == 0 && listBean.getTag_list().size() == 0) {
            viewHolder.line.setVisibility(View.GONE);
        }

        if(radioList.size() < 3) viewHolder.clickMore.setVisibility(View.GONE);

        viewHolder.searchTitle.setText("电台");
        viewHolder.recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // Each NewSearchListBean.RadioListBean is copied field by field into the
        // RadioListBean.ListsBean type that SearchRadioListAdapter takes, keeping list order.
        List<RadioListBean.ListsBean> listsBeans = new ArrayList<>();
        for(int i = 0; i < radioList.size();++i) {
            RadioListBean.ListsBean bean = new RadioListBean.ListsBean();
            bean.setId(radioList.get(i).getId());
            bean.setFirst_sort(radioList.get(i).getFirst_sort());
            bean.setImage(radioList.get(i).getImage());
            bean.setIs_audio(radioList.get(i).getIs_audio());
            bean.setIs_first_page(radioList.get(i).getIs_first_page());
            bean.setName(radioList.get(i).getName());
            bean.setNext_id(radioList.get(i).getNext_id());
            bean.setPre_id(radioList.get(i).getPre_id());
            bean.setSort(radioList.get(i).getSort());
            bean.setType(radioList.get(i).getType());
            bean.setType_id(radioList.get(i).getType_id());
            bean.setUrl(radioList.get(i).getUrl());

            // A station with no current programme keeps a null menu.
            if (radioList.get(i).getCurrent_menu() != null) {
                RadioListBean.ListsBean.CurrentMenuBean menuBean = new RadioListBean.ListsBean.CurrentMenuBean();
                menuBean.setBroadcasters(radioList.get(i).getCurrent_menu().getBroadcasters());
                menuBean.setEnd_time(radioList.get(i).getCurrent_menu().getEnd_time());
                menuBean.setStart_time(radioList.get(i).getCurrent_menu().getStart_time());
                menuBean.setMenu_desc(radioList.get(i).getCurrent_menu().getMenu_desc());
                menuBean.setTitle(radioList.get(i).getCurrent_menu().getTitle());
                bean.setCurrent_menu(menuBean);
            }
            listsBeans.add(bean);
        }

        SearchRadioListAdapter radioListAdapter = new SearchRadioListAdapter(context, listsBeans);
        viewHolder.recyclerView.setAdapter(radioListAdapter);
    }

    private void setAuthorData(ViewHolder viewHolder, List<NewSearchListBean.AuthorListBean> authorList, int position) throws Exception {
        if(authorList == null) return;

        if(authorList.size() == 0) return;

        if(authorList.size() < 3) viewHolder.clickMore.setVisibility(View.GONE);

        viewHolder.itemLayout.setVisibility(View.VISIBLE);
        NewSearchListBean listBean = list.get(0);
        // Below the authors row come only announcers and tags, so the divider hides when both are
        // empty.
        if(listBean.getAnnouncer_list().size() == 0 && listBean.getTag_list().size() == 0) {
            viewHolder.line.setVisibility(View.GONE);
        }

        viewHolder.searchTitle.setText("作者");
        viewHolder.recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // Only the author name is carried into AuthorListBean.ListsBean; no other field is copied.
        List<AuthorListBean.ListsBean> authorListBeans = new ArrayList<>();
        for(int i = 0; i < authorList.size();++i) {
            AuthorListBean.ListsBean bean = new AuthorListBean.ListsBean();
            bean.setAuthor_name(authorList.get(i).getAuthor_name());
            authorListBeans.add(bean);
        }

        SearchAuthorListAdapter searchAuthorListAdapter = new SearchAuthorListAdapter(context, authorListBeans);
        viewHolder.recyclerView.setAdapter(searchAuthorListAdapter);
    }

    private void setVoiceData(ViewHolder viewHolder, List<NewSearchListBean.AnnouncerListBean> voiceList, int position) throws Exception {
        if(voiceList == null) return;

        if(voiceList.size() == 0) return;

        if(voiceList.size() < 3) viewHolder.clickMore.setVisibility(View.GONE);

        viewHolder.itemLayout.setVisibility(View.VISIBLE);
        NewSearchListBean listBean = list.get(0);
        // Tags are the only section after announcers, so an empty tag list removes this row's
        // divider.
        if(listBean.getTag_list().size() == 0) {
            viewHolder.line.setVisibility(View.GONE);
        }

        viewHolder.searchTitle.setText("播音");
        viewHolder.recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // The source's announcer value becomes announcer_name, and its total is copied alongside.
        List<VoiceListBean.ListsBean> voiceListBeans = new ArrayList<>();
        for(int i = 0; i < voiceList.size();++i) {
            VoiceListBean.ListsBean bean = new VoiceListBean.ListsBean();
            bean.setAnnouncer_name(voiceList.get(i).getAnnouncer());
            bean.setTotal(voiceList.get(i).getTotal());
            voiceListBeans.add(bean);
        }

        SearchVoiceListAdapter searchAuthorListAdapter = new SearchVoiceListAdapter(context, voiceListBeans);
        viewHolder.recyclerView.setAdapter(searchAuthorListAdapter);
    }

    private void setLabelData(ViewHolder viewHolder, List<NewSearchListBean.TagListBean> labelList, int position) throws Exception {
        if(labelList == null) return;

        if(labelList.size() == 0) return;

        if(labelList.size() < 3) viewHolder.clickMore.setVisibility(View.GONE);

        viewHolder.itemLayout.setVisibility(View.VISIBLE);
        // Tags are the last row, so its divider is always hidden.
        viewHolder.line.setVisibility(View.GONE);

        viewHolder.searchTitle.setText("标签");
        viewHolder.recyclerView.setLayoutManager(new LinearLayoutManager(context));


        // Tags are passed without conversion, together with the tag_novel_total from the first
        // bean.
        SearchLabelListAdapter searchLabelListAdapter = new SearchLabelListAdapter(context, labelList, list.get(0).getTag_novel_total());
        viewHolder.recyclerView.setAdapter(searchLabelListAdapter);
    }

    /**
     * Does nothing if the activity or its ViewPager is null; otherwise the argument is used
     * directly as the page index.
     */
    private void toTab(int position) {
        if(context == null) return;
        if(context.getViewPager() == null) return;
        context.getViewPager().setCurrentItem(position);
    }
}
