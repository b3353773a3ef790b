package studio.zalsazo.songspkdownloader.scroll;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.squareup.picasso.Picasso;

public class ImageLoadScrollListener extends RecyclerView.OnScrollListener {


    /**
     * A single tag object is shared by all instances, so resumeTag and pauseTag act on the same group.
     */
    public static final Object pauseTag = new Object();
    /**
     * Static and built once from the application context, so it does not hold on to an activity.
     */
    private static Picasso imageLoader = null;
    private Runnable resumeRunnable = null;

    public ImageLoadScrollListener(Context context) {
        if (imageLoader == null)
            imageLoader = Picasso.with(context.getApplicationContext());
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // Drops any pending settling runnable so it cannot run after idle has been handled.
            recyclerView.removeCallbacks(resumeRunnable);
            imageLoader.resumeTag(pauseTag);
        } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
            resumeRunnable = new Runnable() {
                @Override
                public void run() {
                    imageLoader.resumeTag(pauseTag);
                }
            };
            // While settling, resumeTag(pauseTag) runs 500 ms later unless idle arrives first. Any other
            // state calls pauseTag at once.
            recyclerView.postDelayed(resumeRunnable, 500);
        } else {
            imageLoader.pauseTag(pauseTag);
        }
    }

}
