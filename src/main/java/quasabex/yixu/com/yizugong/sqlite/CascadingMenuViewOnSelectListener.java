package quasabex.yixu.com.yizugong.sqlite;

/**
 * Called with the Area the user picked in the cascading menu.
 */
public interface CascadingMenuViewOnSelectListener {
	/**
	 * 得到选中的节点内容
	 * @param menuItem 选中的节点
	 */
	public void getValue(Area menuItem);
}
