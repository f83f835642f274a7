package com.zaldavan.sword.common.menu.vo;

import com.zaldavan.sword.core.kernel.base.dataElement.IValueObject;

public class MenuVo implements IValueObject {


    private String menuId;//菜单编号
    private String menuName;//菜单名称
    private String menuType;//菜单类型，1-目录，2-枝节，3-叶子
    private String menuOpen;//菜单打开方式，A-Ajax，I-iframe
    private String menuPid;//父节点，ROOT表示顶级根节点
    /**
     * Sort key among siblings; being a primitive int, an unset order reads as 0 rather than null.
     */
    private int menuOrder;//菜单顺序号
    private String menuIcon;//菜单图标
    private String menuDesc;//菜单描述
    private String menuUrl;//菜单请求地址
    private String menuRouter;//菜单请求路由地址
    private String menuCtrl;//菜单请求控制器
    private String menuCtrlUrl;//菜单请求控制器地址
    private String menuService;//菜单请求接口服务
    private String menuTarget;//菜单打开位置,main_div或者swd_content
}
