/*
 * Draws the scanning overlay over the camera preview. The first draw works out a frame rectangle
 * from the activity's display size and keeps it. Each draw then does one of two things. If a
 * result bitmap is set, it draws that bitmap at the frame's top-left corner. Otherwise it shades
 * the area around the frame, draws four L-shaped corner marks inset from the frame, and draws a
 * green horizontal line across the middle. drawResultBitmap and drawViewfinder switch between the
 * two modes and trigger a redraw. setActivity must be called before the first draw.
 */
package cn.belnovia.zxing.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import cn.belnovia.R;
import cn.belnovia.activity.CaptureActivity;

import com.google.zxing.ResultPoint;
import com.zenmerel.barcode.Cache;

import java.util.Collection;
import java.util.HashSet;

public final class ViewfinderView extends View {

  boolean isFirst=false;// 是否第一次进入
	// 屏幕密度
	private static float density;
	// 屏幕间隔，作为查找区域的边框
	private int ScreenRate;
	private int slideTop = 0;
	// 扫描框中的中间线的宽度
	private static int widthS;
	int width=0;
	int height=0;

	/**
	 * 四个绿色边角对应的长度
	 */
	private static final int CORNER_WIDTH = 15;

	private final Paint mPaint;
 
  private final int mMaskColor;
	private final int mFrameColor1 ;
 
 
  private Bitmap mResultBitmap;
  
 
   
  private Collection<ResultPoint> possibleResultPoints;
 

  // This constructor is used when the class is built from an XML resource.
  public ViewfinderView(Context context, AttributeSet attrs) {
    super(context, attrs);

    // Initialize these once for performance rather than calling them every
    // time in onDraw().
	  this.context = context;
	  // Static, so every instance shares the last density read. The corner mark length below is
	  // 18dp scaled to pixels, for example 36px at density 2.
	  density = context.getResources().getDisplayMetrics().density;
		ScreenRate = (int) (18 * density);   
	  
    mPaint = new Paint();

    Paint  mBorderPaint = new Paint();

    Rect mFrameRect = new Rect();
    Resources resources = getResources();
    mMaskColor = resources.getColor(R.color.viewfinder_mask);
	mFrameColor1 = resources.getColor(R.color.viewfinder_frame1);
	possibleResultPoints = new HashSet<ResultPoint>();

 

  }

  public void setActivity(CaptureActivity ca) {
	  this.ca= ca;
  }

  public CaptureActivity ca ;
   
  
  @SuppressLint("DrawAllocation") @Override
  public void onDraw(Canvas canvas) {

	  // Reads the size from ca, so ca must already be set by setActivity or this line throws a
	  // NullPointerException.
	  height = ca.getWindowManager().getDefaultDisplay().getHeight();
	width=ca.getWindowManager().getDefaultDisplay().getWidth();
	
    if (frame == null) {
    	
		 
		
				int frametwidth=width;
	 
				// The frame spans the full width, so leftPadding is always 0. Its height is 7/19
				// of the screen: for a height of 1900, frameHeight is 700.
				int frameHeight =height*7/19;
				
    	int leftPadding= (width-frametwidth)/2;
    	int rightPadding= frametwidth+leftPadding;
    	// Centres the frame and then moves it up 10dp. With 1900 high, 700 frame and density 2:
    	// (1900-700)/2-20 = 580.
    	int topPadding= (height-frameHeight)/2-Cache.dip2px(context, 10);
    	// Takes off another 10dp, so the frame is frameHeight-10dp tall. Continuing the example:
    	// 700+580-20 = 1260, which gives 680px.
    	int bottomPadding= frameHeight+topPadding-Cache.dip2px(context, 10);
    	System.out.println("Rect=leftOffset"+leftPadding);
    	System.out.println("Rect=topOffset"+topPadding);
    	System.out.println("Rect=rightOffset"+rightPadding);
    	System.out.println("Rect=bottomOffset"+bottomPadding);
        frame = new Rect(leftPadding,topPadding,rightPadding,bottomPadding);

	}
	else{
		// This branch only runs once frame exists, that is from the second draw on. The green line
		// below uses widthS as its thickness.
		widthS =  Cache.dip2px(context, 3);
	}
   
    if (mResultBitmap != null) {
      // Draw the opaque result bitmap over the scanning rectangle
      mPaint.setAlpha(255);
      // The bitmap is drawn unscaled, with its top-left corner at the frame's top-left corner.
      canvas.drawBitmap(mResultBitmap, frame.left, frame.top, mPaint);
    } else {

      mPaint.setColor(mMaskColor);//设置用来擦除的颜色或颜色值
      // Alpha 145 out of 255 lets the preview show through the shaded area.
      mPaint.setAlpha(145);
   	  System.out.println("width" +width);
      
      System.out.println("frame.top"+frame.top);
		
      System.out.println("frame.top"+frame.bottom);
      
      System.out.println("frame.left"+frame.left);
      
      System.out.println("frame.right"+frame.right);
     
      System.out.println("height-Cache.dip2px(context, 3)"+(height-Cache.dip2px(context, 3)));
      
		// Four rectangles cover everything outside the frame: above it, below it, to the left and
		// to the right. The lower rectangle stops 3dp short of the screen bottom.
		canvas.drawRect(0, 0, width, frame.top, mPaint); 
		canvas.drawRect(0, frame.bottom, width, height-Cache.dip2px(context, 3),
				mPaint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, mPaint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, mPaint);
      
      // The line's position is set only once, at the vertical middle of the frame. In the example:
      // (1260-580)/2+580 = 920.
      if(!isFirst){
    	  isFirst=true;
    	  slideTop =( frame.bottom-frame.top)/2 + frame.top;
      }
    //四个边角
	mPaint.setColor(mFrameColor1);
    
	// Each corner mark is inset 25dp (50px at density 2) from the frame edges.
	int diff= Cache.dip2px(context, 25);
	// 左上角
	canvas.drawRect(frame.left+diff , frame.top+diff,
			frame.left + ScreenRate+diff,
			frame.top + CORNER_WIDTH+diff, mPaint);
	canvas.drawRect(frame.left+diff, frame.top+diff, frame.left
			+ CORNER_WIDTH+diff, frame.top + ScreenRate+diff, mPaint);
	// 右上角
	canvas.drawRect(frame.right - ScreenRate-diff, frame.top+diff,
			frame.right-diff, frame.top  +diff+ CORNER_WIDTH, mPaint);
	canvas.drawRect(frame.right - CORNER_WIDTH-diff, frame.top+diff, frame.right-diff,
			frame.top +diff +  ScreenRate, mPaint);
	// 左下角
	canvas.drawRect(frame.left+diff, frame.bottom - CORNER_WIDTH-diff,
			frame.left + ScreenRate+diff, frame.bottom -diff, mPaint);
	canvas.drawRect(frame.left+diff, frame.bottom - ScreenRate-diff,
			frame.left + CORNER_WIDTH+diff, frame.bottom-diff, mPaint);
	// 右下角
	canvas.drawRect(frame.right - ScreenRate-diff,
			frame.bottom - CORNER_WIDTH-diff, frame.right -diff,
			frame.bottom - diff, mPaint);
	canvas.drawRect(frame.right - CORNER_WIDTH-diff, frame.bottom
			- ScreenRate-diff, frame.right-diff , frame.bottom -diff, mPaint);
	
	 

    
     
      mPaint.setColor(0xFF00FF00);
      mPaint.setAlpha(200);
		Rect  mLaserRect = new Rect();
		// The line uses the same horizontal inset as the corner marks.
		mLaserRect.left = frame.left+diff;
		mLaserRect.right = frame.right-diff;
		mLaserRect.top = slideTop;
		mLaserRect.bottom = slideTop + widthS;
		canvas.drawRect(mLaserRect.left, mLaserRect.top, mLaserRect.right,
				mLaserRect.bottom, mPaint); 

    }
  }

  private Context context;
	/**
	 * Null until the first onDraw builds it. It is never rebuilt, so the first draw's display size
	 * is used from then on.
	 */
	Rect frame = null;

  /**
   * Switches to result mode. invalidate schedules an onDraw that paints the bitmap instead of the
   * overlay.
   */
  public void drawResultBitmap(Bitmap barcode) {
    mResultBitmap = barcode;
    invalidate();
  }

  /**
   * Clears the bitmap, so the next onDraw goes back to drawing the mask, the corners and the line.
   */
  public void drawViewfinder() {
    mResultBitmap = null;
    invalidate();
  }

  
  /**
   * Add a point.
   */
  public void addPossibleResultPoint(ResultPoint point) {
    possibleResultPoints.add(point);
  }



}
