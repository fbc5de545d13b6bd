/*
 * Fills a grid of icon-part choices for one of five part kinds, picked once by the constructor's
 * iconType, and loads each cell's image by building a drawable name from a prefix and the cell
 * position. The cell count comes from an integer resource for that kind, so a drawable should
 * exist for each index up to that count. One position is marked as selected with a selector
 * overlay, and setItemSelected moves that mark by refreshing both the old and the new cell. Taps
 * on a cell's image go, with the cell position, to the listener given at construction or later
 * through setItemClickListener.
 */
package com.wellavio.butterfly.lwp.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellavio.butterfly.lwp.R;

public class CreatorIconDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each adapter keeps the listener of the screen that holds it, so it goes with that screen.
     */
    private ItemClickListener  itemClickListener;
    private        Context            context;
    /**
     * The five mode codes are the values the constructor's iconType is compared against. Any other
     * value gives an empty grid, because getItemCount returns 0 and onBindViewHolder sets no
     * image.
     */
    private static final int          MODE_SHAPE   = 0;
    private static final int          MODE_BG      = 1;
    private static final int          MODE_STICKER = 2;
    private static final int          MODE_FRAME   = 3;
    private static final int          MODE_GLOW    = 4;
    /**
     * Set only by the constructor, so one adapter serves a single part kind. Both the item count
     * and the drawable prefix switch on it.
     */
    private int SELECTED_MODE;
    /**
     * Position that shows the selector overlay. It starts at the itemInMem value passed in, so 0
     * marks the first cell.
     */
    private int itemSelected = 0;

    public interface ItemClickListener {
        void listViewClickListener(View v, int position);
    }

    /**
     * iconType should be one of the MODE_ values. itemInMem is the position marked as selected
     * before any tap.
     */
    public CreatorIconDataAdapter(Context context, ItemClickListener listener, int iconType, int itemInMem) {
        this.context = context;
        itemClickListener = listener;
        SELECTED_MODE = iconType;
        itemSelected = itemInMem;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the returned view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item, parent, false);
        return new ViewHolderGridItem(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolderGridItem viewHolderChild = (ViewHolderGridItem) holder;
        switch (SELECTED_MODE) {
            case MODE_SHAPE:
                // getIdentifier resolves the drawable by name at run time, so position 3 in shape
                // mode looks up "shape_3". It returns 0 when no drawable has that name. Shapes and
                // backgrounds use position 0 as a real item.
                viewHolderChild.gridItemImage.setImageResource(context.getResources().getIdentifier("shape_" + position,
                                                                                                    "drawable",
                                                                                                    context.getPackageName()));
                break;
            case MODE_BG:
                viewHolderChild.gridItemImage.setImageResource(context.getResources().getIdentifier("background_" + position,
                                                                                                    "drawable",
                                                                                                    context.getPackageName()));
                break;
            case MODE_STICKER:
                // In sticker, frame and glow modes, position 0 is the "nothing" choice. The named
                // items therefore start at 1, so position 2 in sticker mode loads "sticker_2".
                if (position == 0) {
                    viewHolderChild.gridItemImage.setImageResource(context.getResources().getIdentifier("item_nothing",
                                                                                                        "drawable",
                                                                                                        context.getPackageName()));
                } else {
                    viewHolderChild.gridItemImage.setImageResource(context.getResources().getIdentifier("sticker_" + position,
                                                                                                        "drawable",
                                                                                                        context.getPackageName()));
                }
                break;
            case MODE_FRAME:
                if (position == 0) {
                    viewHolderChild.gridItemImage.setImageResource(context.getResources().getIdentifier("item_nothing",
                                                                                                        "drawable",
                                                                                                        context.getPackageName()));
                } else {
                    viewHolderChild.gridItemImage.setImageResource(context.getResources().getIdentifier("frame_" + position,
                                                                                                        "drawable",
                                                                                                        context.getPackageName()));
                }
                break;
            case MODE_GLOW:
                if (position == 0) {
                    viewHolderChild.gridItemImage.setImageResource(context.getResources().getIdentifier("item_nothing",
                                                                                                        "drawable",
                                                                                                        context.getPackageName()));
                    // a recycled glow cell would keep the glow cells' background colour
                    viewHolderChild.gridItemImage.setBackground(null);
                } else {
                    viewHolderChild.gridItemImage.setImageResource(context.getResources().getIdentifier("glow_" + position,
                                                                                                        "drawable",
                                                                                                        context.getPackageName()));
                    // Context.getColor exists only from API 23 (M). Older versions read the colour
                    // through Resources instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        viewHolderChild.gridItemImage.setBackgroundColor(context.getColor(R.color.grid_item_bg_color));
                    } else {
                        viewHolderChild.gridItemImage.setBackgroundColor(context.getResources().getColor(R.color.grid_item_bg_color));
                    }
                }
                break;
            default:
                break;
        }
        // Both branches set visibility because a recycled holder may still carry the selector
        // state of the cell it showed before.
        if (itemSelected == position) {
            viewHolderChild.gridItemSelector.setVisibility(View.VISIBLE);
        } else {
            viewHolderChild.gridItemSelector.setVisibility(View.GONE);
        }
    }

    /**
     * The old position is refreshed before the field changes and the new one after, so both cells
     * rebind. Moving from 2 to 5 redraws 2 without the mark and 5 with it. Passing the current
     * position just rebinds that cell twice.
     */
    public void setItemSelected(int position) {
        notifyItemChanged(itemSelected);
        itemSelected = position;
        notifyItemChanged(itemSelected);
    }

    @Override
    public int getItemCount() {
        // Grid sizes come from integer resources, so changing how many items a kind has means
        // changing those resources along with its drawables.
        switch (SELECTED_MODE) {
            case MODE_SHAPE:
                return context.getResources().getInteger(R.integer.number_of_shapes);
            case MODE_BG:
                return context.getResources().getInteger(R.integer.number_of_backgrounds);
            case MODE_STICKER:
                return context.getResources().getInteger(R.integer.number_of_stickers);
            case MODE_FRAME:
                return context.getResources().getInteger(R.integer.number_of_frames);
            case MODE_GLOW:
                return context.getResources().getInteger(R.integer.number_of_glows);
            default:
                return 0;
        }
    }

    public void setItemClickListener(ItemClickListener i) { itemClickListener = i; }

    /**
     * Only the image view, not the whole item view, is registered for clicks.
     */
    public class ViewHolderGridItem extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView gridItemImage;
        ImageView gridItemSelector;

        public ViewHolderGridItem(View itemView) {
            super(itemView);
            gridItemImage = itemView.findViewById(R.id.grid_item_image);
            gridItemImage.setOnClickListener(this);
            gridItemSelector = itemView.findViewById(R.id.grid_item_selector);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the holder's current adapter position at tap time. It is
            // RecyclerView.NO_POSITION (-1) while that position is unknown.
            itemClickListener.listViewClickListener(v, getAdapterPosition());
        }
    }
}
