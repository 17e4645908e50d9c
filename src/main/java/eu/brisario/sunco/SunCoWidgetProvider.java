/*
 * Home-screen widget showing today's sunrise, noon and sunset times as one bitmap. onUpdate runs
 * for every widget id, both on system updates and when onReceive sees the "ACTION_AUTO_UPDATE"
 * broadcast. It gets a location from the location manager, falling back to a cached one, computes
 * the sun times and renders them with buildWidgetBitmap and renderText. A tap on the widget opens
 * SunCoActivity.
 */
package eu.brisario.sunco;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.RemoteViews;

import java.text.DateFormat;
import java.util.GregorianCalendar;

import app.astronomy.DeltaT;
import app.astronomy.SolarCalculator;

import app.sensors.LocationUtils;

import storage.LocationCache;

public class SunCoWidgetProvider extends AppWidgetProvider {

	/**
	 * 110 dp is converted to pixels and a third of it becomes the text size; at density 2 that is
	 * 220 px and 73 px per glyph. A missing time shows as "-".
	 */
	private static Bitmap buildWidgetBitmap(Context context, GregorianCalendar sunrise, GregorianCalendar noon, GregorianCalendar sunset) {
		final int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, context.getResources().getDisplayMetrics());
		final DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
		final int cellsize =  size / 3;
		Bitmap sunrise_bitmap = sunrise!=null ? renderText(timeFormat.format(sunrise.getTime()), cellsize, Color.WHITE) : renderText("-", cellsize, Color.WHITE);
		Bitmap noon_bitmap = noon!=null ? renderText(timeFormat.format(noon.getTime()), cellsize, Color.WHITE) : renderText("-", cellsize, Color.WHITE);
		Bitmap sunset_bitmap = sunset!=null ? renderText(timeFormat.format(sunset.getTime()), cellsize, Color.WHITE) : renderText("-", cellsize, Color.WHITE);
		Bitmap up_arrow = renderText("\u21A5", cellsize, Color.WHITE);
		Bitmap sun_icon = renderText("\u2600", cellsize, Color.rgb(253, 184, 19));
		Bitmap down_arrow = renderText("\u21A7", cellsize, Color.WHITE);
		
		// center alignment
		int icon_w = Math.max(down_arrow.getWidth(), Math.max(up_arrow.getWidth(), sun_icon.getWidth()));
		int time_w = Math.max(sunrise_bitmap.getWidth(), Math.max(noon_bitmap.getWidth(), sunset_bitmap.getWidth()));
		int row1_h = Math.max(up_arrow.getHeight(), sunrise_bitmap.getHeight());
		int row2_h = Math.max(sun_icon.getHeight(), noon_bitmap.getHeight());
		int row3_h = Math.max(down_arrow.getHeight(), sunset_bitmap.getHeight());
		// The bitmap is sized from the rendered pieces, not from size. Icons are centred in a left
		// column as wide as the widest icon, and times are right-aligned in each row.
		int bm_w = icon_w + time_w;
		int bm_h = row1_h + row2_h + row3_h;
		
		Bitmap bm = Bitmap.createBitmap(bm_w, bm_h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bm);
		c.drawBitmap(up_arrow, (icon_w - up_arrow.getWidth())/2f, 0, null);
		c.drawBitmap(sunrise_bitmap, bm_w - sunrise_bitmap.getWidth(), 0, null);
		c.drawBitmap(sun_icon, (icon_w - sun_icon.getWidth())/2f, row1_h, null);
		c.drawBitmap(noon_bitmap, bm_w - noon_bitmap.getWidth(), row1_h, null);
		c.drawBitmap(down_arrow, (icon_w - down_arrow.getWidth())/2f, row1_h + row2_h, null);
		c.drawBitmap(sunset_bitmap, bm_w - sunset_bitmap.getWidth(), row1_h + row2_h, null);
		return bm;
	}

	private static Bitmap renderText(final String textToRender, final float textSize, final int textColor) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(textSize);
		paint.setColor(textColor);
		paint.setTextAlign(Align.LEFT);
		paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL));
		paint.setStyle(Paint.Style.FILL);
		paint.setShadowLayer(10f, 0f, 0f, Color.BLACK);
		// Width is the measured text width rounded to the nearest pixel, and height is ascent plus
		// descent; drawing at -ascent puts the glyph tops at row 0.
		Bitmap image = Bitmap.createBitmap((int) (paint.measureText(textToRender) + 0.5f), (int) (Math.abs(paint.ascent()) + Math.abs(paint.descent()) + 0.5f), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(image);
		canvas.drawText(textToRender, 0f, -paint.ascent(), paint);
		return image;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		// Refreshes every instance of this provider, not only one id.
		if (intent.getAction().equals("ACTION_AUTO_UPDATE")) {
			AppWidgetManager a_man = AppWidgetManager.getInstance(context);
			ComponentName thisappwidget = new ComponentName(context.getPackageName(), SunCoWidgetProvider.class.getName());
			int[] a_ids = a_man.getAppWidgetIds(thisappwidget);
			onUpdate(context, a_man, a_ids);
		}
	}

	// SunCoActivity takes its location the same way.
	static Location getLocation(Context context) {
		// On a fresh fix the location is also cached, so a later call without a fix can still fall
		// back to it.
		Location location = LocationUtils.getBestLocation((LocationManager) context.getSystemService(Context.LOCATION_SERVICE), Long.MAX_VALUE, Float.MAX_VALUE);
		if (location == null) {
			location = LocationCache.loadLocation(PreferenceManager.getDefaultSharedPreferences(context));
		} else {
			LocationCache.saveLocation(PreferenceManager.getDefaultSharedPreferences(context), location);
		}
		return location;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		// Each widget id gets its own RemoteViews, and the location is fetched again for each one.
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];

			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_sunco);
			Location location = getLocation(context);

			// With no location the widget still updates, showing "-" in all three rows.
			if (location == null) {
				views.setImageViewBitmap(R.id.sunco, buildWidgetBitmap(context, null, null, null));
			} else {

				//determine today sun up, noon, sun down
				GregorianCalendar now = new GregorianCalendar();

				// Indices 0, 1 and 2 are sunrise, noon and sunset, matching buildWidgetBitmap's
				// parameters.
				GregorianCalendar[] sunTimes = SolarCalculator.calculateSunTimes(now, location.getLatitude(), location.getLongitude(), DeltaT.deltaT(now));
				
				views.setImageViewBitmap(R.id.sunco, buildWidgetBitmap(context, sunTimes[0], sunTimes[1], sunTimes[2]));
			}

			// Create an Intent to launch the activity
			Intent intent = new Intent(context, SunCoActivity.class);
			// All widgets share request code 0 and the same intent, so they resolve to the same
			// PendingIntent.
			PendingIntent pendingIntent = null;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) { // FLAG_IMMUTABLE on API 23 and above
				pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
			} else {
				pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
			}
			views.setOnClickPendingIntent(R.id.appwidget_sunco, pendingIntent);
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}
}
