/*
 * A small form for starting a new material from an id and an item. Both boxes are built in init,
 * which runs again on a resize and carries the typed text over. create() resolves the item itself
 * and hands the id to the editor's beginMaterial(). On success it returns to the editor; otherwise
 * it keeps a status message that render shows in red. Mouse, key and scroll input goes to the
 * shared item dropdown first.
 */
package org.hp.tinkers_material_editor.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Asks for the id and item of a new material. The editor decides whether the id is acceptable;
 * this screen only stays open to say why not.
 */
final class NewMaterialScreen extends Screen{
	private final MaterialEditorScreen parent;
	/**
	 * One dropdown lives as long as the screen; each init clears it and binds it to the new item
	 * box.
	 */
	private final SearchDropdown dropdown=new SearchDropdown();
	private EditBox idBox,itemBox;
	private Button createButton,cancelButton;
	private String status="";

	NewMaterialScreen(MaterialEditorScreen parent){
		super(Component.m_237115_("screen.tinkers_material_editor.new_material_title"));
		this.parent=parent;
	}

	@Override
	protected void m_7856_(){
		// A resize builds new boxes; what was typed carries over.
		String id=idBox==null?"":idBox.m_94155_(),item=itemBox==null?"":itemBox.m_94155_();
		// The column is at most 260 wide and keeps a 20-pixel margin per side. On a 200-wide
		// screen the width is 160 at x 20.
		int width=Math.min(260,this.f_96543_-40),x=(this.f_96543_-width)/2;
		idBox=m_142416_(new ThemedEditBox(this.f_96547_,x,52,width,20,Component.m_237115_("screen.tinkers_material_editor.new_material_id")));
		idBox.m_94199_(256);idBox.m_94144_(id);
		idBox.m_257771_(Component.m_237115_("screen.tinkers_material_editor.new_material_id_hint"));
		itemBox=m_142416_(new ThemedEditBox(this.f_96547_,x,92,width,20,Component.m_237115_("screen.tinkers_material_editor.new_material_item")));
		itemBox.m_94199_(256);itemBox.m_94144_(item);
		itemBox.m_257771_(Component.m_237115_("screen.tinkers_material_editor.new_material_item_hint"));
		// Clearing first drops the boxes of an earlier init, which are no longer on screen.
		dropdown.clear();dropdown.bind(itemBox,EditorChoices::items);
		createButton=m_142416_(Button.m_253074_(Component.m_237115_("screen.tinkers_material_editor.create"),b->create())
			.m_252987_(x,124,width/2-2,20).m_253136_());
		// The cancel button takes whatever the create button leaves. With width 259, create is 127
		// wide and cancel starts at x+131 with width 128, so the pair ends exactly at x+259.
		cancelButton=m_142416_(Button.m_253074_(Component.m_237115_("screen.tinkers_material_editor.cancel"),b->m_7379_())
			.m_252987_(x+width/2+2,124,width-width/2-2,20).m_253136_());
	}

	private void create(){
		String id=idBox.m_94155_().trim();
		// Text that is not a valid resource location gives null here and is reported as an unknown
		// item.
		ResourceLocation itemId=ResourceLocation.m_135820_(itemBox.m_94155_().trim());
		Item item=itemId==null?null:ForgeRegistries.ITEMS.getValue(itemId);
		// Forge answers air for an unknown id, so air counts as unknown too.
		if(item==null||new ItemStack(item).m_41619_()){status=I18n.m_118938_("screen.tinkers_material_editor.unknown_item",itemBox.m_94155_().trim());return;}
		// setScreen re-inits the editor, which keeps its working state and the new selection.
		if(parent.beginMaterial(id,new ItemStack(item)))Minecraft.m_91087_().m_91152_(parent);
		else status=I18n.m_118938_("screen.tinkers_material_editor.invalid_material_id",id);
	}

	@Override
	public void m_7379_(){
		Minecraft.m_91087_().m_91152_(parent);
	}

	@Override
	public boolean m_6375_(double mouseX,double mouseY,int button){
		// The dropdown gets clicks first, so a click on a list row does not also reach the widget
		// drawn beneath it.
		return dropdown.click(mouseX,mouseY,button)||super.m_6375_(mouseX,mouseY,button);
	}

	@Override
	public boolean m_7933_(int key,int scanCode,int modifiers){
		return dropdown.key(key)||super.m_7933_(key,scanCode,modifiers);
	}

	@Override
	public boolean m_6050_(double mouseX,double mouseY,double delta){
		return dropdown.scroll(mouseX,mouseY,delta)||super.m_6050_(mouseX,mouseY,delta);
	}

	@Override
	public void m_88315_(GuiGraphics g,int mouseX,int mouseY,float partialTick){
		this.m_280273_(g);
		g.m_280653_(this.f_96547_,this.f_96539_,this.f_96543_/2,20,0xFFFFFF);
		g.m_280430_(this.f_96547_,Component.m_237115_("screen.tinkers_material_editor.new_material_id"),idBox.m_252754_(),idBox.m_252907_()-11,0xFFFFFFFF);
		g.m_280430_(this.f_96547_,Component.m_237115_("screen.tinkers_material_editor.new_material_item"),itemBox.m_252754_(),itemBox.m_252907_()-11,0xFFFFFFFF);
		// The rings are drawn before the widgets, so each box's own frame is drawn over the inner
		// fill.
		EditorUiTheme.drawInputSurface(g,idBox);EditorUiTheme.drawInputSurface(g,itemBox);
		super.m_88315_(g,mouseX,mouseY,partialTick);
		EditorUiTheme.drawButtonAccent(g,createButton);EditorUiTheme.drawButtonAccent(g,cancelButton);
		// The status is cut to the screen width less 20 and placed below the buttons.
		if(!status.isBlank())g.m_280488_(this.f_96547_,this.f_96547_.m_92834_(status,this.f_96543_-20),idBox.m_252754_(),152,0xFFFF5555);
		// Drawn last, so the list lies over the buttons and the status text.
		dropdown.render(g,this.f_96547_,this.f_96543_,this.f_96544_,mouseX,mouseY);
	}
}
