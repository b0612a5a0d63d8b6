/*
 * Shows a list of files in a RecyclerView, one row per File with its name, its last-modified date,
 * a size in bytes, kilobytes or megabytes, and an icon picked from the file's MIME type. The
 * adapter keeps the List passed to its constructor, and removeFile edits that same list before
 * telling the adapter which row went away. Each row's menu view reports taps, with the row
 * position, to the listener given to setListener. Image and video rows load the file itself
 * through a Fresco controller, while other rows show drawable resources.
 */
package app.list;

import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.speedysearch.phone.number.lookup.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

import util.DateUtils;
import util.ErrorLogger;
import util.DensityUtil;
import utils.MimeTypeUtil;

public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ApplicationContext mContext;
    public int mItemLayout;

    public List<File> mFiles;
    public ResizeOptions mThumbSize;
    public OnItemClickListener mListener;

    public FileListAdapter(ApplicationContext context, List<File> files, int itemLayout) {
        mContext = context;

        mFiles = files;
        mItemLayout = itemLayout;

        // 150 dp is converted to pixels for the screen density and used for both sides of a square
        // size.
        int size = DensityUtil.dpToPx(context, 150);
        mThumbSize = new ResizeOptions(size, size);
    }

    public void setListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Returns null only when no list was given; a position out of range still throws from
     * List.get.
     */
    public File getFile(int position) {
        if (mFiles != null) {
            return mFiles.get(position);
        }

        return null;
    }

    public void removeFile(File file) {
        if (mFiles == null || file == null) return;

        // indexOf relies on File.equals, which compares paths, so a different File object with the
        // same path also matches.
        int position = mFiles.indexOf(file);
        if (position >= 0) {
            mFiles.remove(position);

            // The range change after the removal rebinds the rows that moved up, so the positions
            // held by their menu listeners match the list again; removing index 2 of 6 marks the
            // rows from index 2 on as changed.
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, mFiles.size());
        }
    }

    @Override
    public int getItemCount() {
        if (mFiles != null) {
            return mFiles.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder returns a FileViewHolder for every view type, so this cast holds for
        // each row.
        FileViewHolder viewHolder = (FileViewHolder) holder;

        // An exception anywhere in binding is logged and swallowed, which can leave the row only
        // partly filled instead of stopping the list.
        try {

            // The click listener is set again on every bind, so a recycled view reports the
            // position it was last bound to.
            viewHolder.menuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick(position, v);
                    }
                }
            });

            File file = getFile(position);

            // Colors are chosen on each bind from the current theme, so rows bound after a theme
            // change pick up the new colors.
            if (mContext.themeManager.isDarkTheme()) {
                viewHolder.titleView.setTextColor(mContext.getResources().getColor(R.color.theme_dark_title));
                viewHolder.modifiedView.setTextColor(mContext.getResources().getColor(R.color.theme_dark_footer));
                viewHolder.sizeView.setTextColor(mContext.getResources().getColor(R.color.theme_dark_footer));
            } else {
                viewHolder.titleView.setTextColor(mContext.getResources().getColor(R.color.theme_light_title));
                viewHolder.modifiedView.setTextColor(mContext.getResources().getColor(R.color.theme_light_footer));
                viewHolder.sizeView.setTextColor(mContext.getResources().getColor(R.color.theme_light_footer));
            }

            String title = "";
            if (file != null) {
                title = file.getName();
            }
            viewHolder.titleView.setText(title);

            String modified = DateUtils.formatDate(mContext, new Date(file.lastModified()), null);
            viewHolder.modifiedView.setText(modified);

            // "#.#" keeps at most one decimal digit; 1572864 bytes is over 1024*1024 and shows 1.5
            // with the megabyte label, 2048 bytes shows 2 with the kilobyte label, and exactly
            // 1024 bytes stays in bytes because the tests use "greater than".
            DecimalFormat decimalFormat = new DecimalFormat("#.#");
            String sizeStr = "";
            if (file.length() > 1024 * 1024) {
                // The double in the divisor keeps the fraction; integer division would turn 1.5 MB
                // into 1.
                sizeStr = String.format("%s", decimalFormat.format(file.length() / (1024 * (double) 1024))) + " " + mContext.getResources().getString(R.string.megabyte_short);
            } else if (file.length() > 1024) {
                sizeStr = String.format("%s", decimalFormat.format(file.length() / ((double) 1024))) + " " + mContext.getResources().getString(R.string.kilobyte_short);
            } else {
                sizeStr = String.format("%s", decimalFormat.format(file.length())) + " " + mContext.getResources().getString(R.string.bytes);
            }

            viewHolder.sizeView.setText(sizeStr);

            String mimeType = MimeTypeUtil.getMimeType(file.getPath());
            // A recycled row may still hold the generic icon's tint; only that icon sets it again.
            viewHolder.iconView.clearColorFilter();

            if (mimeType != null) {
                // contains matches the word anywhere in the type string, not only as its prefix.
                if (mimeType.contains("audio")) {
                    viewHolder.iconView.setImageResource(R.drawable.ic_audio);
                } else if (mimeType.contains("image") || mimeType.contains("video")) {
                    // The request decodes the local file itself, with local thumbnail previews and
                    // progressive rendering turned off.
                    final ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(file))
                            .setLocalThumbnailPreviewsEnabled(false)
                            .setProgressiveRenderingEnabled(false)
                            .build();

                    PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
                    // Handing over the view's current controller lets Fresco reuse it for the
                    // recycled row.
                    builder.setOldController(viewHolder.iconView.getController());
                    builder.setImageRequest(imageRequest);
                    builder.setAutoPlayAnimations(false);

                    builder.setControllerListener(new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                            super.onFinalImageSet(id, imageInfo, anim);
                        }

                        @Override
                        public void onFailure(String id, Throwable throwable) {

                        }

                        @Override
                        public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                        }
                    });

                    final DraweeController controller = builder.build();
                    viewHolder.iconView.setController(controller);

                } else {
                    // Types that are neither audio, image nor video get the generic file icon with
                    // a tint whose alpha is 200 of 255; a null type below gets the same.
                    viewHolder.iconView.setImageResource(R.drawable.ic_insert_drive_file_grey600_24dp);
                    viewHolder.iconView.setColorFilter(Color.argb(200, 60, 178, 239));
                }
            } else {
                viewHolder.iconView.setImageResource(R.drawable.ic_insert_drive_file_grey600_24dp);
                viewHolder.iconView.setColorFilter(Color.argb(200, 60, 178, 239));
            }

        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(mItemLayout, parent, false);
        return new FileViewHolder(itemView);
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    /**
     * Looks up the row's child views once, when the row is created, so binding does no view
     * searches.
     */
    public static class FileViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView modifiedView;
        public TextView sizeView;
        public SimpleDraweeView iconView;
        public ImageView menuView;

        public FileViewHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.title);
            modifiedView = (TextView) view.findViewById(R.id.modified);
            sizeView = (TextView) view.findViewById(R.id.size);
            iconView = (SimpleDraweeView) view.findViewById(R.id.icon);
            menuView = (ImageView) view.findViewById(R.id.context);
        }
    }
}
