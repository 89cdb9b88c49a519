package org.hp.tinkers_material_editor.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;

/**
 * The editor's flat look, drawn with fills only. Hidden widgets get nothing, so scrolled-out rows
 * leave no empty frames behind.
 */
final class EditorUiTheme{
	private static final int BORDER=0xFF5A6470,PANEL=0xE0161A20,INPUT=0xFF0E1116,INPUT_OFF=0xFF3A3F47,FOCUS=0xFFFFD54F,ACCENT=0xFF4F8FCB;

	private EditorUiTheme(){
		
	}

	static void drawPanel(GuiGraphics g,int left,int top,int right,int bottom){
		g.m_280509_(left,top,right,bottom,BORDER);
		g.m_280509_(left+1,top+1,right-1,bottom-1,PANEL);
	}

	static void drawInputSurface(GuiGraphics g,EditBox box){
		if(!box.f_93624_)return;
		int x=box.m_252754_(),y=box.m_252907_(),w=box.m_5711_(),h=box.m_93694_();
		// A ring just outside the box's own frame; a read-only box is greyed so it doesn't look typeable.
		g.m_280509_(x-2,y-2,x+w+2,y+h+2,box.m_93696_()?FOCUS:box.f_93623_?ACCENT:INPUT_OFF);
		g.m_280509_(x-1,y-1,x+w+1,y+h+1,INPUT);
	}

	static void drawButtonAccent(GuiGraphics g,Button button){
		if(!button.f_93624_)return;
		int x=button.m_252754_(),y=button.m_252907_()+button.m_93694_();
		g.m_280509_(x+2,y-2,x+button.m_5711_()-2,y-1,button.f_93623_?ACCENT:BORDER);
	}
}
