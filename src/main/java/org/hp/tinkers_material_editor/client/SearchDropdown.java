package org.hp.tinkers_material_editor.client;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * One suggestion list for a whole screen. It follows focus: the list shows under whichever bound
 * box is focused, visible and active, so the screen never opens or closes it itself.
 */
final class SearchDropdown{
	private static final int ROW=12,ROWS=8;

	record Option(String value,String label,String description){
		Option(String value,String label){this(value,label,"");}
	}

	private record Binding(Supplier<List<Option>> options,boolean multi){}

	private final Map<EditBox,Binding> bindings=new LinkedHashMap<>();
	private final Map<EditBox,Supplier<String>> emptyMessages=new LinkedHashMap<>();
	/** After a pick or Escape the list stays shut for this box until its text or focus changes. */
	private EditBox closedBox;
	private String closedText;
	/** The box and text the cached list was built for; null makes the next open ask again. */
	private EditBox shown;
	private String shownText;
	private List<Option> matches=List.of();
	private String message;
	private int highlight,scroll,left,top,right,bottom,mouseX=-1,mouseY=-1;
	// Placement uses the size of the last rendered frame: clicks land on what was drawn.
	private int screenW=Integer.MAX_VALUE,screenH=Integer.MAX_VALUE;

	void bind(EditBox box,Supplier<List<Option>> options){bindings.put(box,new Binding(options,false));}

	void bindMulti(EditBox box,Supplier<List<Option>> options){bindings.put(box,new Binding(options,true));}

	void emptyMessage(EditBox box,Supplier<String> message){emptyMessages.put(box,message);}

	void clear(){bindings.clear();emptyMessages.clear();closedBox=null;shown=null;}

	/** The focused bound box whose list is showing, or null; refreshes the list when its text moved. */
	private EditBox open(){
		EditBox box=null;
		for(EditBox candidate:bindings.keySet())if(candidate.f_93624_&&candidate.f_93623_&&candidate.m_93696_())box=candidate;
		if(closedBox!=null&&(!closedBox.m_93696_()||!closedBox.m_94155_().equals(closedText)))closedBox=null;
		if(box==null||box==closedBox){shown=null;return null;}
		String text=box.m_94155_();
		if(box!=shown||!text.equals(shownText)){
			shown=box;shownText=text;highlight=0;scroll=0;
			List<Option> all=bindings.get(box).options().get();String query=query(box);
			matches=all.stream().filter(option->SearchText.matches(query,option.value(),option.label())).toList();
			Supplier<String> empty=emptyMessages.get(box);
			// A box with no choices at all stays quiet unless it has its own message.
			message=empty!=null?empty.get():all.isEmpty()?null:I18n.m_118938_("screen.tinkers_material_editor.no_matches");
		}
		if(matches.isEmpty()&&message==null)return null;
		int rows=Math.max(1,Math.min(ROWS,matches.size())),width=Math.max(box.m_5711_(),160);
		left=Math.max(2,Math.min(box.m_252754_(),screenW-2-width));right=left+width;
		top=box.m_252907_()+box.m_93694_()+1;bottom=top+rows*ROW+4;
		// Flips above the box when the list would run off the bottom.
		if(bottom>screenH&&box.m_252907_()-(bottom-top)-1>=0){bottom=box.m_252907_()-1;top=bottom-rows*ROW-4;}
		return box;
	}

	/** A multi box filters by the entry being typed after the last comma. */
	private String query(EditBox box){
		String text=box.m_94155_();
		return bindings.get(box).multi()?text.substring(text.lastIndexOf(',')+1).trim():text;
	}

	private void close(EditBox box){closedBox=box;closedText=box.m_94155_();shown=null;}

	private void pick(EditBox box,Option option){
		String value=option.value();boolean multi=bindings.get(box).multi();
		if(multi&&!value.isEmpty()){
			String text=box.m_94155_();Set<String> values=new LinkedHashSet<>();
			// The partial entry after the last comma is replaced by the choice.
			for(String part:text.substring(0,Math.max(0,text.lastIndexOf(','))).split(","))if(!part.isBlank())values.add(part.trim());
			values.add(value);value=String.join(",",values);
		}
		box.m_94144_(value);
		// A list keeps its cursor at the end, ready for the next entry.
		if(!multi&&box instanceof ThemedEditBox themed)themed.finishChoice();
		close(box);
	}

	private int rowAt(double x,double y){
		int index=y<top+2||y>=bottom-2||x<left||x>=right?-1:scroll+(int)(y-top-2)/ROW;
		return index>=0&&index<matches.size()&&index<scroll+ROWS?index:-1;
	}

	boolean key(int keyCode){
		EditBox box=open();
		if(box==null)return false;
		if(keyCode==GLFW.GLFW_KEY_ESCAPE){close(box);return true;}
		if(matches.isEmpty())return false;
		if(keyCode==GLFW.GLFW_KEY_UP||keyCode==GLFW.GLFW_KEY_DOWN){
			highlight=Math.max(0,Math.min(matches.size()-1,highlight+(keyCode==GLFW.GLFW_KEY_UP?-1:1)));
			scroll=Math.max(Math.min(scroll,highlight),highlight-ROWS+1);return true;
		}
		if(keyCode==GLFW.GLFW_KEY_ENTER||keyCode==GLFW.GLFW_KEY_KP_ENTER){pick(box,matches.get(highlight));return true;}
		return false;
	}

	boolean click(double x,double y,int button){
		EditBox box=open();
		if(box==null){
			// Clicking a bound box counts as focusing it again, so a closed list reopens.
			if(closedBox!=null&&closedBox.m_5953_(x,y))closedBox=null;
			return false;
		}
		if(x>=left&&x<right&&y>=top&&y<bottom){
			int index=rowAt(x,y);
			if(index>=0&&button==0)pick(box,matches.get(index));
			return true;
		}
		// A click elsewhere shuts the list and still reaches the screen.
		if(!box.m_5953_(x,y))close(box);
		return false;
	}

	boolean scroll(double x,double y,double delta){
		if(open()==null||x<left||x>=right||y<top||y>=bottom)return false;
		scroll=Math.max(0,Math.min(matches.size()-ROWS,scroll-(int)Math.signum(delta)));
		return true;
	}

	/**
	 * True while the mouse is over the list, so the screen's own tooltips don't cover it. Uses the
	 * mouse of the last frame, since the screen asks before it renders the list.
	 */
	boolean ownsTooltip(){
		return open()!=null&&mouseX>=left&&mouseX<right&&mouseY>=top&&mouseY<bottom;
	}

	void render(GuiGraphics g,Font font,int screenW,int screenH,int mouseX,int mouseY){
		this.screenW=screenW;this.screenH=screenH;this.mouseX=mouseX;this.mouseY=mouseY;
		if(open()==null)return;
		EditorUiTheme.drawPanel(g,left,top,right,bottom);
		int width=right-left-8;
		if(matches.isEmpty())g.m_280488_(font,font.m_92834_(message,width),left+4,top+4,0xFF9E9E9E);
		for(int index=scroll;index<matches.size()&&index<scroll+ROWS;index++){
			Option option=matches.get(index);int y=top+2+(index-scroll)*ROW;
			if(index==highlight)g.m_280509_(left+1,y,right-1,y+ROW,0xFF35577A);
			else if(rowAt(mouseX,mouseY)==index)g.m_280509_(left+1,y,right-1,y+ROW,0xFF2A3440);
			String label=font.m_92834_(option.label(),width);
			g.m_280488_(font,label,left+4,y+2,0xFFFFFFFF);
			// The value follows in grey when the label doesn't already say it.
			int rest=width-font.m_92895_(label)-6;
			if(!option.value().isEmpty()&&!option.value().equals(option.label())&&rest>font.m_92895_("..")){
				String value=font.m_92834_(option.value(),rest);
				g.m_280488_(font,value,right-4-font.m_92895_(value),y+2,0xFF9E9E9E);
			}
		}
		if(matches.size()>ROWS){
			int track=bottom-top-4,thumb=Math.max(6,track*ROWS/matches.size());
			int thumbTop=top+2+(track-thumb)*scroll/(matches.size()-ROWS);
			g.m_280509_(right-3,thumbTop,right-1,thumbTop+thumb,0xFFBDBDBD);
		}
		int hovered=rowAt(mouseX,mouseY);
		if(hovered>=0&&!matches.get(hovered).description().isBlank())
			g.m_280245_(font,font.m_92923_(Component.m_237113_(matches.get(hovered).description()),Math.min(250,screenW-20)),mouseX,mouseY);
	}
}
