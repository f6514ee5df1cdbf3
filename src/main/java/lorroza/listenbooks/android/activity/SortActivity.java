/*
 * Manages the user's own tag list and the pool of remaining tags, and saves their order to the
 * server. fillView copies both lists out of the EditTagBean passed in the intent and shows each
 * one in a four-column grid. The two ItemTouchHelper callbacks reorder the lists in place by
 * dragging. del and add move a tag from one list to the other. The top button switches the first
 * grid into edit mode, and a second press sends the ids through editTag. Edit mode ends only in
 * handleActionSuccess, which then broadcasts the saved lists over EventBus.
 */
package lorroza.listenbooks.android.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.adapter.SortAdapter;
import lorroza.listenbooks.android.adapter.SortTwoAdapter;
import lorroza.listenbooks.android.bean.EditTagBean;
import lorroza.listenbooks.android.bean.NewHomePageBean;
import lorroza.listenbooks.android.bean.response.BaseResponse;
import lorroza.listenbooks.android.builder.TitleBuilder;
import lorroza.listenbooks.android.enumeration.ClearLabelEnum;
import lorroza.listenbooks.android.http.OKhttpRequest;
import lorroza.listenbooks.android.view.URecyclerView;

public class SortActivity extends BaseActivity {


    private TextView sortOneName,sortTwoName,sortOneHint,sortTwoHint,sortOneBtn;
    private URecyclerView sortOneRecyclerView,sortTwoRecyclerView;
    private SortAdapter sortAdapter;
    private SortTwoAdapter sortTwoAdapter;
    /**
     * Both lists are backed by the adapters and edited in place by drag, del and add. tagList
     * always begins with the "精选" placeholder, so its real tags start at index 1.
     */
    private List<NewHomePageBean.TagList> tagList, otherList;
    private EditTagBean editTagBean;

    private Map<String, String> params;
    private OKhttpRequest request;

    @Override
    public void initViewFromXML() throws Exception {
        setContent(R.layout.activity_sort);
        new TitleBuilder(this).setLeftIcoShow().setLeftText("分类").isImmersive(true);
    }

    @Override
    public void initData() throws Exception {
        sortOneName=findViewById(R.id.sortOneName);
        sortTwoName=findViewById(R.id.sortTwoName);
        sortOneHint=findViewById(R.id.sortOneHint);
        sortTwoHint=findViewById(R.id.sortTwoHint);
        sortOneBtn=findViewById(R.id.sortOneBtn);
        sortOneRecyclerView=findViewById(R.id.sortOneRecyclerView);
        sortTwoRecyclerView=findViewById(R.id.sortTwoRecyclerView);
    }

    @Override
    public void fillView() throws Exception {
        // If no bean is passed, the lists and adapters stay null. onClick, del and add check for
        // this and do nothing.
        editTagBean = (EditTagBean) getIntent().getSerializableExtra("data");
        if (editTagBean == null){
            return;
        }
        tagList = new ArrayList<>();
        otherList = new ArrayList<>();

        //tagList集合需要强制添加“精选”字段
        NewHomePageBean.TagList fastSelect = new NewHomePageBean.TagList();
        // The placeholder has no id from the bean, so editTag skips index 0 when it builds the id
        // string.
        fastSelect.setTitle("精选");
        tagList.add(fastSelect);

        tagList.addAll(editTagBean.getTagList());
        otherList.addAll(editTagBean.getOtherTagList());

        sortAdapter = new SortAdapter(this, tagList);
        sortTwoAdapter = new SortTwoAdapter(this, otherList);
        // Grid layouts make getMovementFlags allow dragging in all four directions, not just up
        // and down.
        GridLayoutManager layoutManager=new GridLayoutManager(this,4);
        GridLayoutManager twoLayoutManager=new GridLayoutManager(this,4);

        sortOneRecyclerView.setLayoutManager(layoutManager);
        sortTwoRecyclerView.setLayoutManager(twoLayoutManager);
        sortOneRecyclerView.setAdapter(sortAdapter);
        sortTwoRecyclerView.setAdapter(sortTwoAdapter);
        // Each grid gets its own helper, because each callback swaps a different list and notifies
        // a different adapter.
        helper.attachToRecyclerView(sortOneRecyclerView);
        helperTwo.attachToRecyclerView(sortTwoRecyclerView);
    }

    @Override
    public void initListener() throws Exception {
        sortOneBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // The button acts as a toggle. The first press turns on delete/drag mode, and the next
        // press saves. The adapter leaves that mode only after the server confirms the save.
        if (id == R.id.sortOneBtn) {
            if (sortAdapter == null){
                return;
            }
            if (sortAdapter.isDel()){
                editTag();
            }else {
                sortAdapter.del(true);
                sortAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Drags within the user's tag grid. Swipe flags are 0, so onSwiped never has work to do.
     */
    ItemTouchHelper helper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int dragFlags = 0;
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                dragFlags = ItemTouchHelper.DOWN | ItemTouchHelper.UP | ItemTouchHelper.START | ItemTouchHelper.END;
            } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) { // 线性布局
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            }
            return makeMovementFlags(dragFlags, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            //拖拽过程中，交换数据源并更新与数据源关联的Adapter
            if (fromPosition < 3) {
                return true;
            } else if (toPosition < 3) {
                return false;
            }
            // The item is carried step by step with adjacent swaps, so every item in between
            // shifts by one, matching what notifyItemMoved animates. Example: moving from 5 to 3
            // swaps (5,4) and then (4,3), and the old items at 3 and 4 end up at 4 and 5.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(tagList, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(tagList, i, i - 1);
                }
            }
            sortAdapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Long-press dragging is only possible while the adapter is in edit mode, which the
            // top button turns on.
            return sortAdapter != null && sortAdapter.isDel();
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // Rebinding after the drag ends refreshes views whose positions changed. The call is
            // skipped while RecyclerView is computing layout, because notifying it then throws an
            // IllegalStateException.
            if (!recyclerView.isComputingLayout()) {
                sortAdapter.notifyDataSetChanged();
            }
        }
    });

    /**
     * Drags within the pool of other tags. This one has no fixed slots and no edit-mode condition.
     */
    ItemTouchHelper helperTwo = new ItemTouchHelper(new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int dragFlags = 0;
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                dragFlags = ItemTouchHelper.DOWN | ItemTouchHelper.UP | ItemTouchHelper.START | ItemTouchHelper.END;
            } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) { // 线性布局
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            }
            return makeMovementFlags(dragFlags, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            //拖拽过程中，交换数据源并更新与数据源关联的Adapter
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(otherList, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(otherList, i, i - 1);
                }
            }
            sortTwoAdapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Unlike the first grid, this one can always be reordered by long press.
            return true;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            if (!recyclerView.isComputingLayout()) {
                sortTwoAdapter.notifyDataSetChanged();
            }
        }
    });

    /**
     * Sends the current order of both lists as comma-separated id strings. The same map and
     * request object are reused on every call, and the map is cleared first so no stale keys
     * remain.
     */
    private void editTag() {
        try {
            if (request == null) {
                request = new OKhttpRequest(this);
            }

            if (params == null) {
                params = new HashMap<>();
            }
            if (params.size() != 0) {
                params.clear();
            }
            StringBuilder my_tag_ids = new StringBuilder();
            StringBuilder other_tag_ids = new StringBuilder();
            // Starting at 1 leaves the placeholder out. A list holding only the placeholder yields
            // an empty string.
            for (int i = 1; i < tagList.size(); i++) {
                my_tag_ids.append(tagList.get(i).getId() + ",");
            }
            // Removes the trailing comma. For example, ids 5 and 8 build "5,8," and become "5,8".
            if (my_tag_ids.length() > 0) {
                my_tag_ids.delete(my_tag_ids.length() - 1, my_tag_ids.length());
            }

            for (int i = 0; i < otherList.size(); i++) {
                other_tag_ids.append(otherList.get(i).getId() + ",");
            }
            if (other_tag_ids.length() > 0) {
                other_tag_ids.delete(other_tag_ids.length() - 1, other_tag_ids.length());
            }

            params.put("my_tag_ids", my_tag_ids.toString());
            params.put("other_tag_ids", other_tag_ids.toString());
            // The action name is the key that handleActionSuccess checks to know the save
            // succeeded.
            request.post(BaseResponse.class, "voiceduser_editTag", "voiceduser_editTag", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the tag at a position in tagList to the end of otherList. An out-of-range position, or
     * lists and adapters not yet built, leaves everything unchanged.
     */
    public void del(int position) {
        try {
            if (tagList == null || tagList.size() <= position )
                return;
            if (otherList == null )
                return;
            if (sortAdapter == null || sortTwoAdapter == null) {
                return;
            }
            // The tag is read and appended before it is removed, so it is never out of both lists.
            otherList.add(tagList.get(position));
            tagList.remove(position);
            sortAdapter.notifyDataSetChanged();
            sortTwoAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the tag at a position in otherList to the end of tagList. Outside edit mode the change
     * is saved to the server at once.
     */
    public void add(int position) {
        try {
            if (otherList == null  || otherList.size() <= position)
                return;
            if (tagList == null )
                return;
            if (sortAdapter == null || sortTwoAdapter == null) {
                return;
            }
            tagList.add(otherList.get(position));
            otherList.remove(position);
            // The limit of 10 counts the placeholder. When a tag is added to a full list, the
            // entry just before the new last one goes back to otherList. Example: with the
            // placeholder plus 9 tags, adding a tenth makes 11 entries, and the one at index 9 is
            // moved out.
            if (tagList.size() > 10) {//最多精选10个
                otherList.add(tagList.get(tagList.size() - 2));
                tagList.remove(tagList.size() - 2);
            }
            sortAdapter.notifyDataSetChanged();
            sortTwoAdapter.notifyDataSetChanged();
            // In edit mode nothing is sent yet, because the top button's second press saves all
            // changes at once.
            if (!sortAdapter.isDel()) {
                editTag();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public TextView getSortOneBtn() {
        return sortOneBtn;
    }

    public TextView getSortOneHint(){
        return sortOneHint;
    }


    @Override
    public void handleActionSuccess(String action, Object obj) {
        super.handleActionSuccess(action, obj);
        try {
            // After a confirmed save, edit mode ends and the bean is updated with the live list
            // objects. It is created if the activity had none.
            if (action.equals("voiceduser_editTag")) {
                sortAdapter.del(false);
                sortAdapter.notifyDataSetChanged();
                if (editTagBean == null) {
                    editTagBean = new EditTagBean();
                }
                editTagBean.setTagList(tagList);
                editTagBean.setOtherTagList(otherList);
                // Subscribers get the clear signal first, then the bean holding the new lists.
                EventBus.getDefault().post(ClearLabelEnum.CLEAR_LABEL_ENUM);
                EventBus.getDefault().post(editTagBean);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void handleActionError(String action, Object obj) {
        super.handleActionError(action, obj);
    }
}
