/*
 * Wraps a paged dialog of tips whose titles and contents come from two string arrays that run in
 * parallel and share one index. The constructor picks the first tip, wires next, close and
 * previous buttons that step through the tips in a loop, and sizes the window and its content area
 * to the screen with a density-scaled upper limit. show displays the built dialog.
 */
package com.quanerex.scrabble.classicwords;

import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.LinearLayout;

import dialog.DefaultDialog;
import dialog.TipDialog;

public class TipsDialog {

    private final String[] titles;
    private final String[] contents;
    private final DefaultDialog dialog;
    private int index;

    public TipsDialog(final Context context, int screenWidth, int screenHeight, float density, boolean isFirstRun, int targetIndex) {
        titles = context.getResources().getStringArray(R.array.array_tips_titles);
        contents = context.getResources().getStringArray(R.array.array_tips_content);

        // Determine start index
        int startIndex = isFirstRun ? 0 : 1;

        // -2 opens the last tip and an in-range index opens that tip. Anything else opens tip 0 on
        // a first run and tip 1 otherwise.
        if (targetIndex == -2) {
            // Open last tip
            index = titles.length - 1; 
        } else if (targetIndex >= 0 && targetIndex < titles.length) {
            index = targetIndex;
        } else {
            index = startIndex;
        }

        TipDialog builder = new TipDialog(context);
        builder.setTipText(titles[index], contents[index])
                .putListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Next wraps past the last tip to startIndex, so tip 0 appears again only
                        // on a first run. With 5 tips and no first run, the cycle is 1, 2, 3, 4,
                        // 1.
                        index += 1;
                        if (index >= titles.length) {
                            index = startIndex;
                        }
                        builder.setTipText(titles[index], contents[index]);
                    }
                }, 1)
                .putListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, 2)
                .putListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Previous below startIndex wraps to the last tip, mirroring next.
                        index -= 1;
                        if (index < startIndex) {
                            index = titles.length - 1;
                        }
                        builder.setTipText(titles[index], contents[index]);
                    }
                }, 3);
        
        dialog = new DefaultDialog.Builder(context)
                .setLabel("tips")
                .setTitle(context.getString(R.string.tips))
                .setCustomContent(builder)
                .build();
        
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Both sizes are capped at 500 dp, rounded to pixels. At density 2 the cap is 1000 px, so
        // on a 1080 px wide screen the width is min(918, 1000) = 918.
        int width = (int) (screenWidth * 0.85);
        int height = (int) (screenHeight * 0.55);
        int max = (int) (500 * density + 0.5f);
        lp.width = (int) Math.min(width, max);
        dialog.getWindow().setAttributes(lp);

        // Limit the content area height
        LinearLayout content = (LinearLayout) dialog.findViewById(R.id.dialog_content_area);
        LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) content.getLayoutParams();
        contentParams.height = (int) Math.min(height, max);
        content.setLayoutParams(contentParams);
    }

    public void show() {
        dialog.show();
    }


}
