/*
 * Handles a click by trying to show a promo view over an activity's content layout, instead of
 * only returning a plain result for the URL. The three-argument a finds a parent layout from the
 * given context, the configured global context or the held view's root, then checks the manager
 * taken from the flow and drives the promo controller before adding the view. On success it marks
 * the flow, queues a network request and returns an OPEN_INTERNAL_STORE result; otherwise it
 * records the failure. The two-argument a should run first, because it sets field a, which the
 * show path copies into the controller's x flag.
 */
package com.fyber.inneractive.sdk.click;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fyber.inneractive.sdk.activities.InneractiveBaseActivity;
import com.fyber.inneractive.sdk.config.IAConfigManager;
import com.fyber.inneractive.sdk.flow.x_2;
import com.fyber.inneractive.sdk.flow.z_2;
import com.fyber.inneractive.sdk.ignite.s_2;
import com.fyber.inneractive.sdk.network.u_2;
import com.fyber.inneractive.sdk.util.IAlog;
import com.fyber.inneractive.sdk.util.d0_2;
import com.fyber.inneractive.sdk.util.h1_2;
import com.fyber.inneractive.sdk.util.v_2;

import java.lang.ref.WeakReference;
import java.util.List;

public final class g extends a_2
{
	public final z_2 g;
	/**
	 * Taken from flow.a() at construction; stays null when no flow is given, which makes every
	 * show attempt return null.
	 */
	public final com.fyber.inneractive.sdk.flow.promo.ignite.e f;
	public f b;
	/**
	 * Copied from the result's k in the two-argument a, then pushed into the controller's x flag,
	 * which decides whether an install is started.
	 */
	public boolean a;
	public final h1_2 c;
	public final com.fyber.inneractive.sdk.util.g d;
	/**
	 * Held weakly so the view can still be collected; get() may then return null, which the lookup
	 * below tolerates.
	 */
	public final WeakReference<View> h;
	public boolean e = false;

	/**
	 * @param flow - the current flow, can be null
	 * @param view - the view, can be null
	 */
	public g(z_2 flow, f listener, h1_2 tracker, com.fyber.inneractive.sdk.util.g callback, View view)
	{
		this.b = listener;
		this.c = tracker;
		this.d = callback;
		this.g = flow;
		this.f = flow != null ? flow.a() : null;
		h = view != null ? new WeakReference<>(view) : null;
	}

	@Override
	public final b_2 a(Context context, Uri finalUrl, List click_info_target_array)
	{
		Activity activity = context instanceof Activity ? (Activity)context : null;
		if (activity == null)
		{
			// A non-Activity context, such as the application context, falls back to the context
			// held by the config manager.
			Context globalContext = IAConfigManager.Q.v.a();
			activity = globalContext instanceof Activity ? (Activity) globalContext : null;
		}
		ViewGroup parentLayout = null;
		// Destroyed or finishing activities are skipped, since adding a view to them cannot be
		// shown.
		if(activity != null && !activity.isDestroyed() && !activity.isFinishing()){
			parentLayout = (FrameLayout) activity.findViewById(android.R.id.content);
		}
		else
		{
			IAlog.f("%s : No surface to show on the Ignite Promo", IAlog.a(d0_2.class));
		}

		if (parentLayout == null && h != null)
		{
			View v = h.get();
			if (v != null)
			{
				View rootView = v.getRootView();
				View content = rootView != null ? rootView.findViewById(android.R.id.content) : null;
				Context ctx = content != null ? content.getContext() : v.getContext();
				int depth = 0;
				Activity viewActivity = null;

				// Traverse nested context wrappers up to a limit
				while (ctx instanceof ContextWrapper && depth < 10)
				{
					if (ctx instanceof Activity)
					{
						viewActivity = (Activity) ctx;
						break;
					}
					ctx = ((ContextWrapper) ctx).getBaseContext();
					depth++;
				}
				if(viewActivity != null && !viewActivity.isDestroyed() && !viewActivity.isFinishing())
				{
					parentLayout = (ViewGroup) viewActivity.findViewById(android.R.id.content);
				}
			}
		}

		if(parentLayout == null)
		{
			IAlog.f("%s%s: Unable to resolve parent layout, falling back to URL open", IAlog.a(d0_2.class), "IgniteGooglePlay");
			// The reason code is reported before returning null, so no promo is shown and no
			// request is queued.
			IAConfigManager.Q.F.a(com.fyber.inneractive.sdk.ignite.o_2.NO_PARENT_LAYOUT, null);
			return null;
		}

		if (f == null)
		{
			IAlog.f("%s%s: Ignite promo manager is null, falling back to URL open", IAlog.a(d0_2.class), "IgniteGooglePlay");
			IAConfigManager.Q.F.a(com.fyber.inneractive.sdk.ignite.o_2.IGNITE_PROMO_MANAGER_NULL, null);
			return null;
		}

		// The URL is stored on the manager before the show attempt, whether or not it then
		// succeeds.
		f.l = finalUrl.toString();

		// Show the promo view in the parent layout
		com.fyber.inneractive.sdk.flow.promo.controller.a_2 controller = f.h;
		com.fyber.inneractive.sdk.flow.promo.b_2 result;
		// Each failure carries an exception whose text later becomes the failure detail in the
		// click list.
		if (controller == null)
		{
			result = new com.fyber.inneractive.sdk.flow.promo.b_2(false,
					new IllegalStateException("Ignite promo controller is null"));
		}
		else if (!f.i.b)
		{
			result = new com.fyber.inneractive.sdk.flow.promo.b_2(false,
					new IllegalStateException("Ignite promo content isn't loaded yet"));
		}
		else
		{
			((com.fyber.inneractive.sdk.flow.promo.ignite.controller.b_2) controller).b.x.set(a);
			com.fyber.inneractive.sdk.flow.promo.ignite.controller.m_2 promoController =
					((com.fyber.inneractive.sdk.flow.promo.ignite.controller.b_2) f.h).b;
			if (promoController.z.c.get())
			{
				result = new com.fyber.inneractive.sdk.flow.promo.b_2(false,
						new IllegalStateException("Ignite promo view is already open"));
			}
			else
			{
				promoController.y.set(true);
				com.fyber.inneractive.sdk.ignite.j_2 igniteManager = promoController.f;
				String taskKey = promoController.e_3.a;
				s_2 task;
				if (taskKey != null)
				{
					task = (s_2) igniteManager.h.get(taskKey);
				}
				else
				{
					task = null;
				}
				// A stored task is adopted only while m still holds the placeholder id; A becomes
				// 2 when the task's c is set, otherwise 1.
				if (task != null && "invalid_task_id".equals(promoController.m))
				{
					promoController.m = task.b;
					promoController.v.set(true);
					promoController.A.set(task.c ? 2 : 1);
				}
				// Exactly one state message is sent: success when w is set; otherwise, if v is
				// unset, x chooses between starting an install and failure; if v is set, install
				// start, plus progress when A is 2.
				if (promoController.w.get())
				{
					promoController.d("onInstallationSuccess();");
				}
				else if (!promoController.v.get())
				{
					if (promoController.x.get())
					{
						com.fyber.inneractive.sdk.ignite.j_2 installManager = promoController.f;
						com.fyber.inneractive.sdk.flow.promo.ignite.model.a_2 promoModel = promoController.e_3;
						installManager.a(promoModel.a, new com.fyber.inneractive.sdk.ignite.i_2(promoModel.b,
								promoController.k(), promoController.j));
						promoController.d("onShowInstallStarted();");
					}
					else
					{
						promoController.d("onInstallationFailed();");
					}
				}
				else
				{
					promoController.d("onInstallStart();");
					if (promoController.A.get() == 2)
					{
						promoController.d("onInstallationProgress();");
					}
				}
				com.fyber.inneractive.sdk.flow.promo.ignite.ui.b_2 promoView = promoController.z;
				// A pending callback is removed first so it cannot run after the view is shown
				// again.
				if (promoView.d != null)
				{
					com.fyber.inneractive.sdk.util.r_2.b.removeCallbacks(promoView.d);
					promoView.d = null;
				}
				// The c flag keeps the view from being added to a layout twice.
				if (promoView.c.get())
				{
					IAlog.f("IgniteStorePromoView: show: already showing");
				}
				else
				{
					promoView.c.compareAndSet(false, true);
					// Both dimensions are -1 (MATCH_PARENT), so the view covers the whole content
					// layout.
					ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(-1, -1);
					v_2.a(promoView.a);
					parentLayout.addView(promoView.a, params);
					// c() is called only when the host activity is not an InneractiveBaseActivity.
					if (!(parentLayout.getContext() instanceof InneractiveBaseActivity))
					{
						promoView.a.c();
					}
					promoView.b();
					com.fyber.inneractive.sdk.flow.promo.a_2 viewListener = promoView.b;
					if (viewListener != null)
					{
						viewListener.a(true);
					}
				}
				View focusView = promoController.a;
				if (focusView != null)
				{
					focusView.requestFocus();
				}
				promoController.G.a(promoController.a,
						new com.fyber.inneractive.sdk.flow.promo.ignite.controller.c(promoController));
				x_2 flowListener = promoController.j();
				if (flowListener != null)
				{
					flowListener.a(u_2.IGNITE_FLOW_STORE_PAGE_OPENED, promoController.k());
				}
				result = com.fyber.inneractive.sdk.flow.promo.b_2.c;
			}
		}

		// Success marks the flow and queues a request for the URL whose outcome is handled by e.
		if (result.a)
		{
			if (g != null)
			{
				g.g_3 = true;
			}

			// Queue a network request for the URL, reported back through e
			com.fyber.inneractive.sdk.network.h1_2 request = new com.fyber.inneractive.sdk.network.h1_2(
					new e(this, click_info_target_array, finalUrl), finalUrl.toString());
			IAConfigManager.Q.s.a(request);

			return new b_2(finalUrl.toString(), q_2.OPEN_INTERNAL_STORE, "IgniteGooglePlay", null);
		}
		else
		{
			// The list may be null; when present, it gets an entry with the exception text, or
			// "unknown".
			if (click_info_target_array != null)
			{
				Throwable ignite_exception = result.b;
				String ignite_exception_s = ignite_exception != null ? ignite_exception.toString() : "unknown";

				j_2 clickItem = new j_2(f.c, false, q_2.OPEN_INTERNAL_STORE, ignite_exception_s);
				click_info_target_array.add(clickItem);
			}

			return r_2.a(finalUrl.toString(), "IgniteGooglePlay", "mPromoManager.show has failed");
		}
	}

	@Override
	public final boolean a(Uri finalUrl, r_2 ignitePromoResult)
	{
		// Stays NONE when no result is given, which makes the method return false.
		com.fyber.inneractive.sdk.ignite.r_2 ignite_end_ad_event = com.fyber.inneractive.sdk.ignite.r_2.NONE;
		if (ignitePromoResult != null)
		{
			ignite_end_ad_event = ignitePromoResult.l;
			a = ignitePromoResult.k;
		}
		boolean isPromoAllowed = IAConfigManager.Q.F.o();
		boolean isPromoManagerReady = f != null && f.i.b;

		// Handling needs all three: a non-NONE event, the config check passing and a manager whose
		// content is loaded.
		return ignite_end_ad_event != com.fyber.inneractive.sdk.ignite.r_2.NONE && isPromoAllowed && isPromoManagerReady;
	}

	@Override
	public final void a()
	{
		// Drops the listener so that no later callback reaches it.
		this.e = true;
		this.b = null;
	}
}
