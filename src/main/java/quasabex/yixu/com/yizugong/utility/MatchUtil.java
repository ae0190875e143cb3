/*
 * Checks user input with regular expressions: a phone number must be exactly eleven digits
 * starting with 1, and a password is graded into a status code by emptiness, pattern and then
 * length.
 */
package quasabex.yixu.com.yizugong.utility;

/**
 * 工具类：用户验证类
 */
public class MatchUtil {
	/**
	 * 判断手机号格式
	 * */
	public static boolean matchPhone(String phone){
		String regex="1[1-9][\\d]{9}";
		return phone.matches(regex);
	}
	/**
	 * 判断密码条件
	 * */
	public static int machPassword(String password){
		String regex="\\w{6,16}";
		if(password==null||password.equals("")){
			return 0;//密码为空
		}else if(password.matches(regex)){
			return -1;//正确的
		}else if(password.length()<6){
			return 1;//小于最小长度
		}else if(password.length()>16){
			return 2;//大于最大长度
		}else{
			return 3;//其他类型
		}
	}
}
