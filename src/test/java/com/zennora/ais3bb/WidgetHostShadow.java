/*
 * Replaces Robolectric's AppWidgetManager shadow for tests that list it in @Config(shadows). Each
 * call it adds is turned into calls the base ShadowAppWidgetManager already handles.
 */
package com.zennora.ais3bb;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Mends host gaps: Robolectric does not shadow updateAppWidget(ComponentName, RemoteViews), the
 * overload the widget services call, nor partiallyUpdateAppWidget; this hands the first on to
 * every widget of that provider and applies the second onto what each widget shows.
 */
@Implements(AppWidgetManager.class)
public class WidgetHostShadow extends ShadowAppWidgetManager {
	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		// Looks up every widget id bound to the provider and forwards to the id-array overload.
		// With no widget placed, the array is empty and nothing is drawn.
		updateAppWidget(getAppWidgetIds(provider), views);
	}

	@Implementation
	protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
		// reapply changes the view that is already shown instead of inflating a new one. Fields
		// the partial update leaves out keep their earlier values.
		for (int id : appWidgetIds) views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
	}
}
