/*
 * Shows a two-action menu for one list entry, either a collected item or a radio entry, and
 * reports the user's choice through EventBus rather than a callback. Both constructors store the
 * entry and its list position, then build and show the dialog. A tap on either action posts one
 * event describing the entry and closes the dialog. Subscribers tell the two actions apart only by
 * the top flag on the posted event.
 */
package lorroza.listenbooks.android.dialog;

import android.app.Activity;
import android.view.View;

import de.greenrobot.event.EventBus;

import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.bean.ClearCollectItem;
import lorroza.listenbooks.android.bean.ClearCollectRadioItem;
import lorroza.listenbooks.android.bean.CollectItem;
import lorroza.listenbooks.android.bean.RadioBean;
import lorroza.listenbooks.android.view.DrawableCenterTextView;

public class MenuDialog extends BaseDialog implements View.OnClickListener {

    private Activity activity;

    // 0: collect item, otherwise radio item
    private int type = 0;

    /**
     * Index of the entry in the caller's list, copied into every posted event so subscribers can
     * find it.
     */
    private int position;

    private CollectItem bean;
    private RadioBean.ListsBean radio;
    private DrawableCenterTextView delete;
    private DrawableCenterTextView isTop;

    /**
     * Radio variant; type must be nonzero here, because type 0 takes the collect branch, which
     * reads bean, and this constructor never sets bean.
     */
    public MenuDialog(Activity activity,int type,int position, RadioBean.ListsBean radio){
        this.activity = activity;
        this.position = position;
        this.type = type;
        this.radio = radio;
        try {
            init();
            show();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Collect variant; type keeps its default of 0, so clicks post ClearCollectItem.
     */
    public MenuDialog(Activity activity,int position, CollectItem bean){
        this.activity = activity;
        this.position = position;
        this.bean = bean;
        try {
            init();
            show();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private void init() throws Exception{
        initDialog(activity,null,R.layout.menu_dialog_layout,0,true);
        delete = (DrawableCenterTextView) mDialog.findViewById(R.id.delete);
        delete.setOnClickListener(this);
        isTop = (DrawableCenterTextView) mDialog.findViewById(R.id.isTop);
        isTop.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.delete:
                if(type == 0){
                    ClearCollectItem item = new ClearCollectItem();
                    item.setCollectItem(bean);
                    item.setPos(position);
                    EventBus.getDefault().post(item);
                }
                else{
                    ClearCollectRadioItem item = new ClearCollectRadioItem();
                    item.setListsBean(radio);
                    item.setPos(position);
                    EventBus.getDefault().post(item);
                }
                break;
            case R.id.isTop:
                if(type == 0){
                    ClearCollectItem item = new ClearCollectItem();
                    item.setCollectItem(bean);
                    item.setPos(position);
                    // This flag is the only difference from the delete event, so subscribers must
                    // check it before removing anything.
                    item.setTop(true);
                    EventBus.getDefault().post(item);
                }
                else{
                    ClearCollectRadioItem item = new ClearCollectRadioItem();
                    item.setListsBean(radio);
                    item.setPos(position);
                    item.setTop(true);
                    EventBus.getDefault().post(item);
                }
                break;
        }
        // Reached for any view id, so the menu closes after every click.
        dismiss();
    }
}
