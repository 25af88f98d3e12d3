/*
 * Hosts a product popover in an activity and reports one outcome through a ResultListener.
 * onCreate either recognises a recreated instance via the flag saved in onSaveInstanceState, or
 * reads seven intent extras, turns three int arrays into Rects and builds a full-screen
 * RelativeLayout. It then hands that layout to a preview or a detail popover, chosen by
 * popoverType. Any missing extra, unknown type or exception during launch reports FAILED. The
 * shared wasRestored flag stops onPause from later reporting SUCCESS, and onPause removes and
 * destroys the detail popover's WebView.
 */
package com.amazon.device.associates;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.RelativeLayout;

public final class ProductPopoverActivity extends Activity
{
    private static final String TAG = "ProductPopoverActivity";
    /**
     * Set only for the detail popover, and only when it has a WebView, so onPause can detach and
     * destroy it.
     */
    private WebView webView = null;
    private String productId;
    private String popoverType;
    /**
     * Each Rect is built from a four-element array read as left, top, right, bottom, the order of
     * Rect's int constructor.
     */
    private Rect clickedViewRect;

    private Rect rootViewRect;

    private Rect parentViewRect;
    String requestId;
    /**
     * True once an outcome has been reported or the instance was recreated; onPause reports
     * SUCCESS only while it is false.
     */
    boolean wasRestored = false;
    /**
     * Receives FAILED from onCreate's error paths and SUCCESS from the first qualifying onPause.
     */
    final ResultListener listener = new ActivityResultHandler(this);

    @Override
    protected final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The flag only exists in bundles written by onSaveInstanceState, so its presence marks a
        // recreation rather than a first launch.
        if (savedInstanceState != null && savedInstanceState.containsKey("doNotProceed") && savedInstanceState.getBoolean("doNotProceed"))
        {
            Logger.debug(TAG, "Re-executing onCreate after pause.");
            wasRestored = true;
        }
        else
        {
            final Bundle bundle = getIntent().getExtras();
            // All seven extras are required, and the key strings must match the sender exactly,
            // including "clickeViewRect".
            if (bundle == null || bundle.getString("productId") == null || bundle.getString("popoverType") == null || bundle.getIntArray("clickeViewRect") == null || bundle.getIntArray("rootViewRect") == null || bundle.getIntArray("parentViewRect") == null || bundle.getString("requestId") == null)
            {
                Logger.error(TAG, "Required params are not found in Intent");
                listener.onResult(PopoverResult.FAILED);
                // Returning here skips setContentView, and the flag keeps onPause from following
                // FAILED with SUCCESS.
                wasRestored = true;
                return;
            }
            productId = bundle.getString("productId");
            popoverType = bundle.getString("popoverType");
            requestId = bundle.getString("requestId");

            final int[] clickedViewFrame = bundle.getIntArray("clickeViewRect");
            // An array shorter than four elements throws here, outside the try blocks below, so no
            // FAILED result is reported for it.
            clickedViewRect = new Rect(clickedViewFrame[0], clickedViewFrame[1], clickedViewFrame[2], clickedViewFrame[3]);
            final int[] rootViewFrame = bundle.getIntArray("rootViewRect");
            rootViewRect = new Rect(rootViewFrame[0], rootViewFrame[1], rootViewFrame[2], rootViewFrame[3]);
            final int[] parentViewFrame = bundle.getIntArray("parentViewRect");
            parentViewRect = new Rect(parentViewFrame[0], parentViewFrame[1], parentViewFrame[2], parentViewFrame[3]);

            final RelativeLayout relativeLayout = new RelativeLayout(this);
            // -1 is MATCH_PARENT for both width and height, so the layout covers the whole window.
            relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            // Packed ARGB colour for the backdrop behind the popover.
            relativeLayout.setBackgroundColor(-1775487687);
            relativeLayout.setOnTouchListener(new TouchDismissListener(this));
            // popoverType was checked for null above, so calling equals on it cannot throw.
            if (popoverType.equals("PRODUCT_PREVIEW"))
            {
                Logger.debug("ProductPopoverActivity", "Launching Product preview popover");
                try
                {
                    final ProductPreviewPopover productPreviewPopover = new ProductPreviewPopover(relativeLayout, listener);
                    // The preview is placed using the parent and clicked-view rects; rootViewRect
                    // is used only by the detail popover.
                    productPreviewPopover.setPosition(this.parentViewRect, this.clickedViewRect);
                    productPreviewPopover.load(this.productId);
                }
                catch (Exception ex)
                {
                    Logger.error("ProductPopoverActivity", "Product Preview Popover launch failed", ex);
                    new PopoverFailureReport("PreviewPopOverFailed", ex.getClass().getSimpleName()).record();
                    listener.onResult(PopoverResult.FAILED);
                    wasRestored = true;
                }
            }
            else if (popoverType.equals("PRODUCT_DETAIL"))
            {
                Logger.debug("ProductPopoverActivity", "Launching Product detail popover");
                try
                {
                    final ProductDetailPopover productDetailPopover = new ProductDetailPopover(relativeLayout, listener);
                    // configure, build and load run in that order, and any exception from them
                    // reports FAILED.
                    productDetailPopover.configure(this.productId, this.rootViewRect);
                    productDetailPopover.build();
                    productDetailPopover.load(this.productId);
                    // The WebView is captured only after a successful load, for release in
                    // onPause.
                    if (productDetailPopover.hasWebView())
                    {
                        webView = productDetailPopover.getWebView();
                    }
                }
                catch (Exception ex2)
                {
                    Logger.error("ProductPopoverActivity", "Product Detail Popover launch failed", ex2);
                    new PopoverFailureReport("UDPPopoverFailed", ex2.getClass().getSimpleName()).record();
                    listener.onResult(PopoverResult.FAILED);
                    // After a failure in either branch, control still reaches setContentView with
                    // the possibly partly built layout.
                    wasRestored = true;
                }
            }
            else
            {
                Logger.error("ProductPopoverActivity", "Invalid popoverType recieved: " + popoverType + " Aborting launch.");
                listener.onResult(PopoverResult.FAILED);
                wasRestored = true;
                // An unknown type returns before setContentView, like the missing-extras path.
                return;
            }
            setContentView(relativeLayout);
        }
    }
    
    @Override
    protected final void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Keeps a recreated activity from launching the popover again.
        outState.putBoolean("doNotProceed", true);
    }

    @Override
    protected final void onPause()
    {
        super.onPause();
        if (this.webView != null)
        {
            // The view is destroyed only while it still has a parent, and it is removed from that
            // parent first.
            final ViewParent parent = this.webView.getParent();
            if (parent != null)
            {
                ((ViewGroup)parent).removeView(this.webView);
                this.webView.destroy();
            }
        }
        // The first pause reports SUCCESS unless the instance was restored or an outcome was already reported.
        if (!this.wasRestored)
        {
            this.listener.onResult(PopoverResult.SUCCESS);
            this.wasRestored = true;
        }
    }
}
