/*
 * Pairs a bitmap with a screen rectangle and a visibility flag. It tests whether a touch point
 * falls inside that rectangle and draws the bitmap into it on a Canvas. Width and height come from
 * the bitmap, or from a scaled copy when a size is given. Setters move or resize the rectangle,
 * and the hit test and drawing both read the current values.
 */
package com.talnebex.skazka_n_8_1;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class Button {
    private Bitmap myBmp;  // изображение кнопки
    protected int myX;     // позиция кнопки на экране
    protected int myY;     // позиция кнопки на экране
    protected int myWidth;
    protected int myHeight;
    protected boolean myVisible; // видимость кнопки
    
    public Button( Bitmap bmp, int x, int y ) {
		myBmp = bmp;
		myWidth  = bmp.getWidth();
		myHeight = bmp.getHeight();
		myVisible = true;
		myX = x;
		myY = y;
    }

    /**
     * The bitmap is scaled to w by h once here, so onDraw copies it pixel for pixel with no
     * scaling per frame.
     */
    public Button( Bitmap bmp, int x, int y, int w, int h ) {
		myBmp = Bitmap.createScaledBitmap(bmp, w, h, false);
		myWidth  = w;
		myHeight = h;
		myVisible = true;
		myX = x;
		myY = y;
    }

    public Button( Bitmap bmp ) {
		myBmp = bmp;
		myWidth  = bmp.getWidth();
		myHeight = bmp.getHeight();
		myVisible = true;
		myX = 0;
		myY = 0;
    }
    
    /**
     * Both edges are excluded: with myX=0 and myWidth=100, x=0 and x=100 both miss. A hidden
     * button never reports a click.
     */
    public boolean isClicked(float x, float y) { // кнопка нажата (x,y - координаты нажатия)
  		return myVisible && 
  		x > myX && x < myX+myWidth &&
  		y > myY && y < myY+myHeight;
    }
    
    public int getPosX(){ 
      return myX;
    }
    public void setPosX( int x ){
      myX = x;
    }
    public int getPosY(){
      return myY;
    }
    public void setPosY( int y ){
      myY = y;
    }
    public int getWidth(){
      return myWidth;
    }
    public void setWidth( int w ){
      myWidth = w;
    }
    public int getHeight(){
      return myHeight;
    }
    public void setHeight( int h ){
      myHeight = h;
    }
    public boolean isVisible(){
      return myVisible;
    }
    public void setVisible( boolean b ){
      myVisible = b;
    }
    
    /**
     * Copies the top-left myWidth by myHeight part of the bitmap into a rectangle of the same size
     * at (myX, myY). Nothing is drawn while the button is hidden.
     */
    public void onDraw(Canvas canvas) {
        if (myVisible) {
    		//  Источник выборки!!!
    		Rect rectImage = new Rect(0, 0, myWidth, myHeight);
            //  Цель ВЫБОРКИ
    		Rect rectCanvas = new Rect(myX, myY, myX + myWidth, myY + myHeight);
            canvas.drawBitmap( myBmp, rectImage, rectCanvas, null );
        }
    }

}
