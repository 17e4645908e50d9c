/*
 * Draws an overlay of the sky around the device's heading: a horizon line with compass ticks every
 * 10 degrees and a heading label, plus dots for sunrise, solar noon, sunset and each full hour for
 * today, both solstices and an optional chosen date. Orientation callbacks store heading, pitch
 * and roll in degrees, and onDraw turns roll into a canvas rotation and heading and pitch into
 * pixel offsets. Sun markers appear only after setLocation has filled the sun-time arrays that
 * onDraw reads. Angles map to pixels linearly, with horizontalRange and verticalRange degrees
 * spanning the full width and height.
 */
package eu.brisario.sunco;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import app.astronomy.AzimuthZenith;
import app.astronomy.DeltaT;
import app.astronomy.SolarCalculator;

import app.sensors.OrientationListener;

public class SunCoView extends View  implements OrientationListener {
	
	/**
	 * Set in onDraw from the smaller canvas side; drawTickLabel reads it to push the rotated tick
	 * text below its box.
	 */
	private float labelSize;

	private final Paint highlightPaint = new Paint();
	private final Paint boxOutlinePaint = new Paint();
	private final Paint labelStrokePaint = new Paint();
	private final Paint sunDotPaint = new Paint();
	private final Paint sunLabelPaint = new Paint();
	private final Paint sunLabelStrokePaint = new Paint();
	
	/**
	 * Heading in degrees, in [-180, 180) after declination is added and the value is normalized.
	 */
	private float heading = 0f;
	private float pitch = 0f;
	private float roll = 0f;
	/**
	 * Degrees added to heading wherever ticks and sun markers are placed, and also shown in the
	 * heading label.
	 */
	private float bearingCorrection = 0;
	private GeomagneticField geomagneticField = null;
	/**
	 * Values 1, 2 and 3 add a quarter-turn rotation in onDraw; any other value applies roll alone.
	 */
	private int displayRotation = 0;
	private Location location = null;
	/**
	 * Degrees spanning the full width, so pixels per degree is width / horizontalRange; width 1000
	 * and range 50 give 20 px per degree, and a sun 10 degrees right of heading lands at x = 500 +
	 * 200 = 700. Must not be zero.
	 */
	private float horizontalRange = 50f;
	private float verticalRange = 50f;
	/**
	 * Each array holds sunrise, noon and sunset at indices 0, 1 and 2, and any entry may be null.
	 */
	private GregorianCalendar[] todaySunTimes = null;
	private GregorianCalendar[] summerSolsticeTimes = null;
	private GregorianCalendar[] winterSolsticeTimes = null;
	private GregorianCalendar[] selectedDateTimes = null;
	/**
	 * 24-hour format with a fixed locale so marker times always use the same digits.
	 */
	private final DateFormat timeFormat = new SimpleDateFormat("H:mm", Locale.US);
	private boolean showToday = true;
	private boolean showSummerSolstice = false;
	private boolean showWinterSolstice = false;
	private boolean showSelectedDate = false;
	
	/**
	 * Null means no date has been chosen; setLocation and setSelectedDate derive selectedDateTimes
	 * from it.
	 */
	private Long selectedTimeMillis = null;

	public SunCoView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		initPaints();
	}
	
	/**
	 * Reads location directly, so it may only be called once a location is set, as drawSunTimes
	 * checks.
	 */
	private AzimuthZenith getSunPosition(GregorianCalendar time) {
		return SolarCalculator.calculateSolarPosition(time, location.getLatitude(), location.getLongitude(), location.getAltitude(), DeltaT.deltaT(time), 1013.25, 14.69);
	}
	
	/**
	 * Draws a box from y - 40 up to y and text 60 px above y, each twice: a red fill, then a white
	 * stroke as an outline.
	 */
	private void drawHeadingLabel(Canvas canvas, float x, float y, String s) {				
		canvas.drawRect(x - 5, y - 40, x + 5, y, highlightPaint);
		canvas.drawRect(x - 5, y - 40, x + 5, y, boxOutlinePaint);
		canvas.drawText(s, x, y - 60, highlightPaint);
		canvas.drawText(s, x, y - 60, labelStrokePaint);
	}
	
	/**
	 * The same box-and-text pattern as drawHeadingLabel, but hanging below y.
	 */
	private void drawTickLabel(Canvas canvas, float x, float y, String s) {		
		//draw a red box with white outline
		canvas.drawRect(x - 5, y, x + 5, y + 40, highlightPaint);
		canvas.drawRect(x - 5, y, x + 5, y + 40, boxOutlinePaint);

		//now draw the text on top
		canvas.save();
		// The text is rotated about its own anchor, labelSize below the box, so neighbouring
		// 10-degree labels do not collide.
		canvas.rotate(-45f, x, y + 60 + labelSize);
		canvas.drawText(s, x, y + 60 + labelSize, highlightPaint);
		canvas.drawText(s, x, y + 60 + labelSize, labelStrokePaint);
		canvas.restore();
	}
	
	/**
	 * Converts a sun position to screen coordinates with the same scale as the ticks, so a sun at
	 * altitude 0 sits on the horizon line drawn in onDraw.
	 */
	private void drawSunMarker(Canvas canvas, AzimuthZenith position, int radius, int color, String label, Align align) {
		//azimuth relative to the corrected heading, wrapped into -180..180
		float az = normalizeAngle((float) position.getAzimuth() - (heading + bearingCorrection));
		// Both branches below give altitude = 90 - zenith, which is negative when the sun is below
		// the horizon.
		float zenith = (float)position.getZenithAngle();
		//get altitude angle from zenith
		float altitude = 0; 
		if( zenith < 90 ) { //sun above horizon
			altitude = 90 - zenith;
		} else {
			altitude = -(zenith - 90);
		}	
		// Adding pitch matches the horizon offset in onDraw: y = horizonY - (height /
		// verticalRange) * altitude. With height 1000, range 50, pitch 0 and altitude 10, y = 500
		// - 200 = 300.
		float el = pitch + altitude;
		
		//find out where to go
		float x = canvas.getWidth() / 2f + (canvas.getWidth() / horizontalRange) * ( az );
		float y = canvas.getHeight() / 2f + (canvas.getHeight() / verticalRange) * (-el);
		// sunDotPaint is shared, so its color must be set on every call.
		sunDotPaint.setColor(color);
		canvas.drawCircle(x, y, radius, sunDotPaint);
		sunLabelPaint.setTextAlign(align);
		canvas.drawText(label, x, y, sunLabelPaint);
		sunLabelStrokePaint.setTextAlign(align);
		canvas.drawText(label, x, y, sunLabelStrokePaint);
	}
	
	/**
	 * now is the day being drawn; it bounds the hourly loop and, when showNow is true, places the
	 * current-sun marker.
	 */
	private void drawSunTimes(Canvas canvas, GregorianCalendar now, GregorianCalendar[] sunTimes, int color, int radius, boolean showNow) {
		if( location == null )
			return;
		
		GregorianCalendar sunrise = sunTimes[0];
		AzimuthZenith sunrisePosition = sunrise == null ? null : getSunPosition(sunrise);
		
		GregorianCalendar noon = sunTimes[1];
		AzimuthZenith noonPosition = noon == null ? null : getSunPosition(noon);
		
		GregorianCalendar sunset = sunTimes[2];
		AzimuthZenith sunsetPosition = sunset == null ? null : getSunPosition(sunset);

		//determine which side of the screen the sun rises and sets from
		Align labelSide = Align.RIGHT;
		// Labels go on the side away from noon: if sunrise lies to the right of noon, morning
		// labels align LEFT so their text extends rightward, away from the noon marker.
		Align labelSideOpposite = Align.LEFT;
		if (sunrisePosition != null && noonPosition != null && normalizeAngle((float) sunrisePosition.getAzimuth()) > normalizeAngle((float) noonPosition.getAzimuth())) {
			labelSide = Align.LEFT;
			labelSideOpposite = Align.RIGHT;
		}
		
		//draw sunrise, noon and sunset
		if(sunrisePosition != null )
			drawSunMarker(canvas, sunrisePosition, radius, color, timeFormat.format(sunrise.getTime()), labelSide);
		if( noonPosition != null )
			drawSunMarker(canvas, noonPosition, radius, color, timeFormat.format(noon.getTime()), Align.CENTER);
		if( sunsetPosition != null )
			drawSunMarker(canvas, sunsetPosition, radius, color, timeFormat.format(sunset.getTime()), labelSideOpposite);
		
		// The current sun is drawn at double radius only between sunrise and sunset, and a missing
		// sunrise or sunset counts as unbounded. A null noon makes Calendar.before and after both
		// false, so its label is then centred.
		if( showNow && (sunrise == null || !sunrise.after(now)) && (sunset == null || !sunset.before(now)) ) {
			if( now.before(noon) )
				drawSunMarker(canvas, getSunPosition(now), radius * 2, color, timeFormat.format(now.getTime()), labelSide);
			else if( now.after(noon) )
				drawSunMarker(canvas, getSunPosition(now), radius * 2, color, timeFormat.format(now.getTime()), labelSideOpposite);
			else
				drawSunMarker(canvas, getSunPosition(now), radius * 2, color, timeFormat.format(now.getTime()), Align.CENTER);	
		}
		
		//now draw markers every full hour
		GregorianCalendar hr;
		// The first hourly marker is the full hour after sunrise: 6:42 becomes 7:42, then 7:00
		// once minutes and seconds are cleared. With no sunrise the loop starts at midnight of
		// now's date.
		if( sunrise != null ) {
			hr = (GregorianCalendar)sunrise.clone();
			hr.add(Calendar.HOUR_OF_DAY, 1);
		} else {
			hr = (GregorianCalendar)now.clone();
			hr.set(Calendar.HOUR_OF_DAY, 0);
		}
		hr.set(Calendar.MINUTE, 0);
		hr.set(Calendar.SECOND, 0);
		while(true) {
			long hmills = hr.getTimeInMillis();
			
			// Hour markers within 15 minutes of sunrise, noon, sunset or the shown current time
			// are skipped so their labels do not overlap; a sunset at 18:10 suppresses the 18:00
			// marker.
			if (sunrise == null || Math.abs(hmills - sunrise.getTimeInMillis()) >= 15 * 60 * 1000) { //dont draw within 15minutes
				if (noon == null || Math.abs(hmills - noon.getTimeInMillis()) >= 15 * 60 * 1000) { //dont draw within 15min
					if (sunset == null || Math.abs(hmills - sunset.getTimeInMillis()) >= 15 * 60 * 1000) { //dont draw within 15min
						if (!showNow || Math.abs(hmills - now.getTimeInMillis()) >= 15 * 60 * 1000) { //dont draw within 15minutes
							// An hour exactly at noon draws nothing, and so does every hour when
							// noon is null, since both comparisons are then false.
							if (hr.before(noon))
								drawSunMarker(canvas, getSunPosition(hr), radius, color, timeFormat.format(hr.getTime()), labelSide);
							else if (hr.after(noon))
								drawSunMarker(canvas, getSunPosition(hr), radius, color, timeFormat.format(hr.getTime()), labelSideOpposite);
						}
					}
				}
			}
			
			//advance to next
			hr.add(Calendar.HOUR_OF_DAY, 1);
			
			//stop after sunset or at the end of the day
			if( sunset != null && hr.after(sunset) )
				break;
			// Without a sunset, this day-of-month check is what ends the loop at midnight.
			if( hr.get(Calendar.DAY_OF_MONTH) != now.get(Calendar.DAY_OF_MONTH) )
				break;
		}
		
	}
	
	/**
	 * Called once from the constructor; onDraw only updates text sizes, and drawSunMarker only the
	 * dot color and label alignment.
	 */
	private void initPaints() {
		highlightPaint.setColor(Color.RED);
		highlightPaint.setAlpha(200);
		highlightPaint.setStrokeWidth(10);
		highlightPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		highlightPaint.setTextAlign(Align.CENTER);

		boxOutlinePaint.setColor(Color.WHITE);
		boxOutlinePaint.setAlpha(200);
		boxOutlinePaint.setStyle(Style.STROKE);
		boxOutlinePaint.setStrokeWidth(2);

		labelStrokePaint.setColor(Color.WHITE);
		labelStrokePaint.setAlpha(200);
		labelStrokePaint.setStyle(Style.STROKE);
		labelStrokePaint.setStrokeWidth(2);
		labelStrokePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		labelStrokePaint.setTextAlign(Align.CENTER);
		
		sunDotPaint.setColor(Color.BLACK);
		sunDotPaint.setAlpha(200);
		sunDotPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		
		sunLabelStrokePaint.setColor(Color.WHITE);
		sunLabelStrokePaint.setAlpha(200);
		sunLabelStrokePaint.setStyle(Style.STROKE);
		sunLabelStrokePaint.setStrokeWidth(2);
		sunLabelStrokePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
	}

	@Override
	public void onOrientationChanged(float azimuth, float pitch, float roll) {
		// Orientation arrives in radians. Adding the declination turns the magnetic heading into a
		// true heading, but only once setLocation has created geomagneticField.
		this.heading = (float)Math.toDegrees(azimuth);
		if( geomagneticField != null ) {
			this.heading += geomagneticField.getDeclination();
		}
		
		this.heading = normalizeAngle(this.heading);
		this.pitch = normalizeAngle((float)Math.toDegrees(pitch));
		this.roll = normalizeAngle((float)Math.toDegrees(roll));
		
		invalidate();
	}
	
	/**
	 * Both ranges are divisors in the pixel mapping, so neither may be zero.
	 */
	public void setViewRange(float horizRange, float vertRange) {
		this.horizontalRange = horizRange;
		this.verticalRange = vertRange;
		invalidate();
	}
	
	public void setShowWinterSolstice(boolean show) {
		this.showWinterSolstice = show;
		invalidate();
	}
	
	public void setShowSummerSolstice(boolean show) {
		this.showSummerSolstice = show;
		invalidate();
	}
	
	public void setShowToday(boolean show) {
		this.showToday = show;
		invalidate();
	}
	
	/**
	 * Without a location, only the millis are stored; setLocation computes selectedDateTimes from
	 * them later.
	 */
	public void setSelectedDate(boolean show, Long selectedTimeMillis) {
		this.showSelectedDate = show;
		this.selectedTimeMillis = selectedTimeMillis;
		if( location != null && selectedTimeMillis != null ) {
			GregorianCalendar selectedTime = new GregorianCalendar();
			selectedTime.setTime(new Date(selectedTimeMillis));
			this.selectedDateTimes = SolarCalculator.calculateSunTimes(selectedTime, location.getLatitude(), location.getLongitude(), DeltaT.deltaT(selectedTime));
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = canvas.getWidth();
		int height = canvas.getHeight();
		
		// Sizes scale with the smaller side: 1080 px gives 70.2 px tick labels and 64.8 px sun
		// labels.
		labelSize = Math.min(width,height)*0.065f;
		float bigLabelSize = Math.min(width, height)*0.06f;
		
		highlightPaint.setTextSize(labelSize);
		labelStrokePaint.setTextSize(labelSize);
		sunLabelPaint.setTextSize(bigLabelSize);
		sunLabelStrokePaint.setTextSize(bigLabelSize);
		
		//y position of the horizon line, shifted by pitch
		float horizontalAxisY = height / 2f + (height / verticalRange) * (-pitch);

		//rotate with roll, around the middle of the horizon line
		switch (displayRotation) {
		// The rotation must come before any drawing, because everything drawn afterward inherits
		// it, and pivoting on the horizon centre keeps that point fixed.
		case 1:
			canvas.rotate(-roll-90, width/2f, horizontalAxisY);
			break;
		case 2:
			canvas.rotate(-roll-180, width/2f, horizontalAxisY);
			break;
		case 3:
			canvas.rotate(-roll+90, width/2f, horizontalAxisY);
			break;
		default:
			canvas.rotate(-roll, width/2f, horizontalAxisY);
			break;
		}
		

		// Drawing order sets stacking: the chosen date, then the solstices, then today, then ticks
		// and the heading label on top.
		GregorianCalendar now = new GregorianCalendar();
		
		if( showSelectedDate && selectedTimeMillis != null && selectedDateTimes != null ) {
			GregorianCalendar selectedTime = new GregorianCalendar();
			selectedTime.setTime(new Date(selectedTimeMillis));
			
			//draw selected dates sun times
			drawSunTimes(canvas, selectedTime, selectedDateTimes, Color.argb(200,225,225,100), (int)(Math.min(width,height)*0.04), false);
		}
		
		if( showSummerSolstice && summerSolsticeTimes != null ) {
			// Only the month and day change, so the year and time of day come from now. With
			// showNow false, this calendar only bounds the hourly loop to that day.
			GregorianCalendar summerSolsticeTime = (GregorianCalendar) now.clone();
			summerSolsticeTime.set(Calendar.MONTH, Calendar.JUNE);
			summerSolsticeTime.set(Calendar.DAY_OF_MONTH, 21);
			
			//draw summer solstice sun times
			drawSunTimes(canvas, summerSolsticeTime, summerSolsticeTimes, Color.argb(200,225,225,100), (int)(Math.min(width,height)*0.02), false);
		}
				
		if( showWinterSolstice && winterSolsticeTimes != null) {
			GregorianCalendar winterSolsticeTime = (GregorianCalendar) now.clone();
			winterSolsticeTime.set(Calendar.MONTH, Calendar.DECEMBER);
			winterSolsticeTime.set(Calendar.DAY_OF_MONTH, 21);
			
			//draw winter solstice sun times
			drawSunTimes(canvas, winterSolsticeTime, winterSolsticeTimes, Color.argb(200,225,225,100), (int)(Math.min(width,height)*0.02), false);
		}

		if( showToday && todaySunTimes != null ) {
			//draw todays sun times
			drawSunTimes(canvas, now, todaySunTimes, Color.argb(200,255,255,0), (int)(Math.min(width,height)*0.04), true);
		}
	
		//compass ticks every 10 degrees
		for(int t = -180; t<180; t+=10) {
			
			String s;
			switch(t) {
				case -90: s = "W"; break;
				case 0: s = "N"; break;
				case 90: s = "E"; break;
				case -180: s = "S"; break;
				default: if( t < 0) {
							s = (t+360) + "\u00B0";
						} else {
							s = "" + t + "\u00B0";
						}
			}
			
			// Normalizing the difference lets ticks wrap; with heading 170, the tick at -180 lands
			// 10 degrees to the right instead of 350 degrees to the left.
			drawTickLabel(canvas, width/2f  + (width/horizontalRange) * (normalizeAngle((float)t-(heading + bearingCorrection))),	horizontalAxisY, s);
		}
		
		String headingLabel = "";
		// Shows the corrected heading as 0 to 359: -12.4 rounds to -12, and adding 360 gives
		// "348°".
		if( heading + bearingCorrection < 0 ) {
			headingLabel = Math.round(heading + bearingCorrection) + 360 + "\u00B0";
		} else {
			headingLabel = Math.round(heading + bearingCorrection) + "\u00B0";
		}
		// The correction is appended with one decimal only when its magnitude reaches 0.05, e.g.
		// "348° +2.5°".
		if (bearingCorrection <= -0.05) {
			headingLabel += " "+ String.format("%.1f\u00B0", bearingCorrection);
		} else if (bearingCorrection >= 0.05) {
			headingLabel += " "+ String.format("+%.1f\u00B0", bearingCorrection);
		}

		drawHeadingLabel(canvas, width/2f, horizontalAxisY, headingLabel);
	}

	/**
	 * This setter does not invalidate, so the new value appears at the next redraw, such as the
	 * next orientation update.
	 */
	public void setBearingCorrection(float bearingCorrection) {
		this.bearingCorrection  = bearingCorrection;
	}

	public void setDisplayRotation(int displayRotation) {
		this.displayRotation  = displayRotation;
		invalidate();
	}

	/**
	 * The location must not be null, because it is read right away. All sun-time arrays are
	 * recomputed here, selectedDateTimes from the selectedTimeMillis held at this moment;
	 * setSelectedDate recomputes it for a date chosen later.
	 */
	public void setLocation(Location location) {
		this.location = location;
		// Uses the fix's own timestamp for the field model; onOrientationChanged reads the
		// declination from it.
		this.geomagneticField = new GeomagneticField((float)location.getLatitude(), (float)location.getLongitude(), (float)location.getAltitude(), location.getTime());
		GregorianCalendar now = new GregorianCalendar();
		this.todaySunTimes = SolarCalculator.calculateSunTimes(now, location.getLatitude(), location.getLongitude(), DeltaT.deltaT(now));
		
		if( selectedTimeMillis != null ) {
			GregorianCalendar selectedTime = new GregorianCalendar();
			selectedTime.setTime(new Date(selectedTimeMillis));
			this.selectedDateTimes = SolarCalculator.calculateSunTimes(selectedTime, location.getLatitude(), location.getLongitude(), DeltaT.deltaT(selectedTime));
		}
		
		// The solstice dates fall in the current year, with the time of day taken from the moment
		// of the call.
		GregorianCalendar summerSolsticeTime = new GregorianCalendar();
		summerSolsticeTime.set(Calendar.MONTH, Calendar.JUNE);
		summerSolsticeTime.set(Calendar.DAY_OF_MONTH, 21);
		this.summerSolsticeTimes = SolarCalculator.calculateSunTimes(summerSolsticeTime, location.getLatitude(), location.getLongitude(), DeltaT.deltaT(summerSolsticeTime));
		
		GregorianCalendar winterSolsticeTime = new GregorianCalendar();
		winterSolsticeTime.set(Calendar.MONTH, Calendar.DECEMBER);
		winterSolsticeTime.set(Calendar.DAY_OF_MONTH, 21);
		this.winterSolsticeTimes = SolarCalculator.calculateSunTimes(winterSolsticeTime, location.getLatitude(), location.getLongitude(), DeltaT.deltaT(winterSolsticeTime));
		
		invalidate();
	}
	
	/**
	 * Wraps into [-180, 180): 190 gives (370 % 360) - 180 = -170, and -190 gives (-370 % 360) +
	 * 180 = 170.
	 */
	private float normalizeAngle(float a) {
		if( a >= 180f ) // fix north, west, east
			return ((a + 180f) % 360) - 180f;
		else if( a < -180f ) // fix north, east, west
			return ((a - 180f) % 360) + 180f;
		return a;
	}
}
