package org.hp.tinkers_material_editor.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * An edit box with an optional label that stands in for the hint while the box is empty.
 */
final class ThemedEditBox extends EditBox{
	private Component hint;
	private Component emptyLabel;

	ThemedEditBox(Font font,int x,int y,int width,int height,Component message){
		// Keeps the vanilla frame, which places the text; EditorUiTheme rings it.
		super(font,x,y,width,height,message);
	}

	@Override
	public void m_257771_(Component hint){
		this.hint=hint;super.m_257771_(hint);
	}

	/** null drops the label and the hint shows again. */
	void setEmptyLabel(Component label){
		emptyLabel=label;
	}

	/** A value set by code is shown from its start, not scrolled to its end. */
	void finishChoice(){
		m_94198_();
	}

	@Override
	public void m_87963_(GuiGraphics g,int mouseX,int mouseY,float partialTick){
		if(emptyLabel==null||!m_94155_().isEmpty()){super.m_87963_(g,mouseX,mouseY,partialTick);return;}
		// The label takes the hint's place for this frame only.
		super.m_257771_(emptyLabel);super.m_87963_(g,mouseX,mouseY,partialTick);super.m_257771_(hint);
	}
}
