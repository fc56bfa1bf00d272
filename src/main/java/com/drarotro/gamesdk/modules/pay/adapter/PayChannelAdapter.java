/*
 * Shows the payment channels in a RecyclerView, one row per PayInfo, with a check mark on a single
 * selected row, which is the first row until a tap changes it. Row layouts and view IDs are looked
 * up by name at runtime through AppInfoUtil.getResId. Binding sets a shortened channel name, loads
 * the icon with Glide and, when a listener is set, adds a click handler. That handler stores the
 * tapped position in selectedPosition and passes it to OnItemClickListener. onClick only stores
 * the index, so moving the check mark on screen needs the rows to be rebound afterwards.
 */
package com.drarotro.gamesdk.modules.pay.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.drarotro.gamesdk.AppInfoUtil;
import com.drarotro.gamesdk.entity.PayInfo;

import java.util.List;

public class PayChannelAdapter extends RecyclerView.Adapter {

    /**
     * May be null when passed to the constructor; onCreateViewHolder then takes it from the
     * parent, and the holder's ID lookups depend on it.
     */
    private Context context;
    private List<PayInfo> payInfos;
    private LayoutInflater inflater;
    /**
     * Index of the row showing the check mark. Its value of 0 marks the first row before any tap,
     * and only the click handler changes it.
     */
    private int selectedPosition = 0;

    public PayChannelAdapter(Context context, List<PayInfo> payInfos) {
        this.context = context;
        this.payInfos = payInfos;
    }

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so nothing is bound.
        if (payInfos != null) {
            return payInfos.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof PayViewHolder)
        {
            PayInfo payInfo = payInfos.get(position);
            // A name that contains one of three known labels is shown as just that label. For
            // example, a name with extra text around the second label shows only that label. Any
            // other name is shown unchanged.
            if(payInfo.getName().contains("微信"))
                ((PayViewHolder) holder).nameText.setText("微信");
            else if(payInfo.getName().contains("支付宝"))
                ((PayViewHolder) holder).nameText.setText("支付宝");
            else if(payInfo.getName().contains("游窝币"))
                ((PayViewHolder) holder).nameText.setText("游窝币");
            else
                ((PayViewHolder) holder).nameText.setText(payInfo.getName());
            // The placeholder and the error image are the same drawable. The icon is decoded at
            // 50x50 and center-cropped, and the transformed resource is kept in the disk cache.
            RequestOptions options = new RequestOptions();
            options.placeholder(AppInfoUtil.getResId(context, "drawable", "new_uuuo_pay_uob"));
            options.error(AppInfoUtil.getResId(context, "drawable", "new_uuuo_pay_uob")).centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE).skipMemoryCache(false)
                    .override(50, 50);
            // The options are set as defaults on the request manager before load is called, so
            // this request uses them.
            RequestBuilder<Drawable> builder = Glide.with(context).applyDefaultRequestOptions(options)
                    .load(payInfo.getIcon());
            builder.into(((PayViewHolder) holder).iconView);
            // Rows are recycled, so every bind sets the visibility either way. Setting it only for
            // the selected row would leave stale check marks on reused views.
            if(position == selectedPosition){
                ((PayViewHolder) holder).checkView.setVisibility(View.VISIBLE);
            }else {
                ((PayViewHolder) holder).checkView.setVisibility(View.GONE);
            }
            //如果外部设置了监听器
            //定义一个内部的成员变量，其类型是实现类所实现的接口类型，所有回调接口的实现类都可以赋值给它,
            //在对外开放一个入口，调用第三方设置的监听器，在item的onClick方法中去调用第三方的监听器的接口的onItemClick方法，把点击的位置传给第三方，
            //第三方在实现onItemClick的时候就可以拿着position去使用
            if(listener != null) {
                //我自己设置给自己的点击事件
                //然后在自己的点击事件中去出发外部实现的点击事件
                ((PayViewHolder) holder).itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the tap happens, not the one captured at bind
                        // time, because the row may have moved since. NO_POSITION means the holder
                        // is not laid out, and the tap is ignored.
                        int adapterPosition = holder.getLayoutPosition();
                        if (adapterPosition != RecyclerView.NO_POSITION) {
                            // The index is stored before the listener runs, so a rebind triggered
                            // by the listener already sees the new selection.
                            selectedPosition = adapterPosition;
                            listener.onItemClick(selectedPosition);
                        }
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context and inflater are filled in once, on first use, and reused for later rows.
        if(context == null)
            context = parent.getContext();
        if(inflater == null)
            inflater = LayoutInflater.from(context);
        // Passing false keeps the row detached, because RecyclerView attaches it itself.
        View view = inflater.inflate(AppInfoUtil.getResId(context, "layout", "new_uuuo_pay_item"), parent, false);
        return new PayViewHolder(view);
    }

    /**
     * An inner class, so the ID lookups can use the adapter's context. That context is set in
     * onCreateViewHolder before any holder is built.
     */
    private class PayViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemLayout;
        private TextView nameText;
        private ImageView iconView, checkView;
        public PayViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(AppInfoUtil.getResId(context, "id", "pay_item_lay"));
            nameText = itemView.findViewById(AppInfoUtil.getResId(context, "id", "pay_name_tv"));
            iconView = itemView.findViewById(AppInfoUtil.getResId(context, "id", "pay_pic_iv"));
            checkView = itemView.findViewById(AppInfoUtil.getResId(context, "id", "chose_uob_iv"));
        }
    }
}
