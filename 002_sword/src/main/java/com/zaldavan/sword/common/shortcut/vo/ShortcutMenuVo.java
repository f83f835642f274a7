/*
 * Mutable value holder for eleven properties, pairing shortcut fields (ids, display order, user
 * id) with menu display fields (name, URL, open flag, icon, description, router); each property
 * has a plain getter and setter with no validation or defaulting, so callers read back exactly
 * what was last set.
 */
package com.zaldavan.sword.common.shortcut.vo;

import com.zaldavan.sword.core.kernel.base.dataElement.IValueObject;

public class ShortcutMenuVo implements IValueObject{

    private String shortcutId;
    private String shortcutMenuId;
    /**
     * Primitive int rather than a wrapper, so an unset order reads as 0 and cannot be told apart
     * from an explicit 0, while every other property stays null until set.
     */
    private int shortcutOrder;
    private String shortcutUserId;
    /**
     * Held separately from shortcutMenuId; nothing here keeps the two in step, so a caller that
     * needs both must set each one.
     */
    private String menuId;
    private String menuName;
    private String menuUrl;
    private String menuOpen;
    private String menuIcon;
    private String menuDesc;
    private String menuRouter;

    public String getShortcutId() {
        return shortcutId;
    }

    public void setShortcutId(String shortcutId) {
        this.shortcutId = shortcutId;
    }

    public String getShortcutMenuId() {
        return shortcutMenuId;
    }

    public void setShortcutMenuId(String shortcutMenuId) {
        this.shortcutMenuId = shortcutMenuId;
    }

    public int getShortcutOrder() {
        return shortcutOrder;
    }

    public void setShortcutOrder(int shortcutOrder) {
        this.shortcutOrder = shortcutOrder;
    }

    public String getShortcutUserId() {
        return shortcutUserId;
    }

    public void setShortcutUserId(String shortcutUserId) {
        this.shortcutUserId = shortcutUserId;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public String getMenuUrl() {
        return menuUrl;
    }

    public void setMenuUrl(String menuUrl) {
        this.menuUrl = menuUrl;
    }

    public String getMenuOpen() {
        return menuOpen;
    }

    public void setMenuOpen(String menuOpen) {
        this.menuOpen = menuOpen;
    }

    public String getMenuIcon() {
        return menuIcon;
    }

    public void setMenuIcon(String menuIcon) {
        this.menuIcon = menuIcon;
    }

    public String getMenuDesc() {
        return menuDesc;
    }

    public void setMenuDesc(String menuDesc) {
        this.menuDesc = menuDesc;
    }

    public String getMenuRouter() {
        return menuRouter;
    }

    public void setMenuRouter(String menuRouter) {
        this.menuRouter = menuRouter;
    }

    /**
     * The menuId accessors sit last, out of field order, but behave like the rest.
     */
    public String getMenuId() {
        return menuId;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }
}
