/*
 * Splits text into lines that fit a pixel width for a given Font and draws them one font-height
 * apart.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextWrap 
{
    public TextWrap() {
    }

    public static void drawWrappedText(Graphics g, String words, int topx,int topy, int maxWidth,int color,int back_color,Font font) 
	{
        g.setFont(font); 
	    g.setColor(0xFFF1BD);//文件的字颜色
        Vector lines;
        lines = wrapText(words, g.getFont(), maxWidth, " ,?!");
        for (int i = 0; i < lines.size(); i++) {
            g.drawString((String)(lines.elementAt(i)),topx, topy+g.getFont().getHeight()*i,0 | Graphics.TOP | Graphics.LEFT);
        }
    }
    
    /**
     * Each line is found by a width search starting from the previous line's length held in myi,
     * stepping one character at a time toward the longest prefix that fits. The cut is then moved
     * back to just after the last terminator character in it, unless it has none. With "hello
     * world again" and 13 characters fitting, the line becomes "hello world " and the next starts
     * at "again". Any exception ends wrapping and returns the lines found so far.
     */
    public static Vector wrapText(final String words, Font font,final int maxWidth, final String terminators) {
        int myi=1,c;
        String temp,text=words;
        Vector lines = new Vector();
        try {
            
            while(!(text.equals(""))){
                c=text.indexOf("\n");
                // A newline is honoured only while the text before it fits in maxWidth; otherwise
                // the width search below decides.
                if(c>0)if(font.stringWidth(text.substring(0,c-1))>=maxWidth)c=-1;
                // With no usable newline, a guess past the end takes the whole rest of the text as
                // the last line.
                if(c==-1){
                if(myi>text.length())c=text.length();
                else{
                c=myi;
                if( font.stringWidth( text.substring(0, c) ) > maxWidth) {
                    myi=-1;
                } else {
                    myi=1;
                }if (c<text.length()){
                while(font.stringWidth(text.substring(0, c))>maxWidth||font.stringWidth(text.substring(0,c+1))<=maxWidth)
                {c+=myi;
                if(c==text.length())break;
                }}}
                if(!terminators.equals("")){
                temp=text.substring(0,c);
                if(c<text.length()){
                do{
                if(terminators.indexOf(text.substring(c-1, c))!=-1)
                    break;
                c--;
                }while(c!=0);
                if(c==0)c=temp.length();
                }}
                }
            myi=c;lines.addElement(text.substring(0, c));
            if(c==text.length())text="";
            else
            if((text=text.substring(c)).substring(0, 1).equals("\n"))
                    text=text.substring(1);
            }
        } catch (Exception ex) {
            System.out.println("getSubsection:" + ex);
        }
        return lines;
    }
    
}
