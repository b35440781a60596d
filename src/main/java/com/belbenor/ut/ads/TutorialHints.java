/*
 * Shows three chained tutorial tips, Magic, Eraser and Adjust, each aimed at a tool button looked
 * up inside rootView. When a tip's listener runs its a(View), it opens the next tip with the same
 * context and rootView, and the Adjust tip's listener writes firstLaunchKey as false instead. All
 * three methods are public, so calling showEraserTip or showAdjustTip directly starts the chain
 * partway through.
 */
package com.belbenor.ut.ads;

import android.content.Context;
import android.view.View;

import com.belbenor.ut.R;

public class TutorialHints {

    /**
     * rootView must contain auto_clear_button, manual_clear_button and zoom_button, because each tip
     * looks up its target inside it.
     */
    public static void showMagicTip(final Context context, final View rootView){

        new d.a.a.a.b_2.a_2(context)
                .a("Magic")
                .b("Tap here to see a magic automatically removes background.")
                .a(d.a.a.a.a.b_2.center)
                .a(rootView.findViewById(R.id.auto_clear_button))
                .a(d.a.a.a.a.a_2.outside)
                .a(new d.a.a.a.b.a_2() {

                    @Override
                    public void a(View view) {
                        // Passes the same rootView on, so the next lookup of manual_clear_button
                        // searches the same view tree.
                        showEraserTip(context, rootView);
                    }

                })
                .a()
                .b();
    }
    public static void showEraserTip(final Context context, final View rootView){
        new d.a.a.a.b_2.a_2(context)
                .a("Eraser")
                .b("Manually remove background by using brush with different size.")
                .a(d.a.a.a.a.b_2.center)
                .a(rootView.findViewById(R.id.manual_clear_button))
                .a(d.a.a.a.a.a_2.outside)
                .a(new d.a.a.a.b.a_2() {

                    @Override
                    public void a(View view) {
                        showAdjustTip(context, rootView);
                    }

                })
                .a()


                .b();
    }
    public static void showAdjustTip(final Context context,final View rootView){


        new d.a.a.a.b_2.a_2(context)
                .a("Adjust")
                .b("Move image to apply effect with comfort.")
                .a(d.a.a.a.a.b_2.center)
                .a(rootView.findViewById(R.id.zoom_button))
                .a(d.a.a.a.a.a_2.outside)
                .a(new d.a.a.a.b.a_2() {

                    @Override
                    public void a(View view) {
                        // If an earlier tip's listener never runs, this write never happens, and
                        // CutOutActivity.displayIntro starts the chain again the next time that
                        // activity is created.
                        EraserPrefs.writeBoolean(EraserPrefs.firstLaunchKey,false,context);
                    }

                })
                .a()


                .b();

    }
}
