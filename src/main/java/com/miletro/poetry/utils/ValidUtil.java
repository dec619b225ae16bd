/*
 * Static helpers for checking and cleaning text: phone-number format, two-decimal formatting, HTML
 * tag stripping, date parsing, age from a birth date, and turning network error messages into
 * readable prompts. No method keeps state between calls.
 */
package com.miletro.poetry.utils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidUtil {
	/**
	 * 验证手机号
	 * 
	 * @param mobiles
	 */
	public static boolean isMobileNO(String mobiles) {
		// A match needs exactly 11 digits: a three-digit prefix from one of the three groups, then
		// eight digits. So 13812345678 matches, while a 10-digit or space-padded string does not.
		// A null argument throws.
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);

		return m.matches();
	}


	/**
	 * 把double或者float数据 转换为 0.00的样式
	 * 
	 * @param d
	 * @return
	 */
	public static String doubleTwoPoint(double d) {

		try {
			// The default locale decides the decimal separator, and rounding is half-even, so
			// 0.125 becomes 0.12 and 2.5 becomes 2.50.
			DecimalFormat df = new DecimalFormat("0.00");
			return df.format(d);
		} catch (Exception e) {
		}
		return "0";

	}

	/**
	 * 删除HTML标签
	 * 
	 * @param inputString
	 * @return
	 */
	public static String delHTMLTag(String inputString) {
		String htmlStr = inputString;
		try {
			if (inputString != null && !"".equals(inputString)) {
				String textStr = "";
				java.util.regex.Pattern p_script;
				java.util.regex.Matcher m_script;
				java.util.regex.Pattern p_style;
				java.util.regex.Matcher m_style;
				java.util.regex.Pattern p_html;
				java.util.regex.Matcher m_html;

				String regEx_script = "<script[^>]*?>[\\s\\S]*?<\\/script>"; // 定义script的正则表达式
				String regEx_style = "<style[^>]*?>[\\s\\S]*?<\\/style>"; // 定义style的正则表达式
				String regEx_html = "<[^>]+>"; // 定义HTML标签的正则表达式
				p_script = Pattern.compile(regEx_script, Pattern.CASE_INSENSITIVE);
				m_script = p_script.matcher(inputString);
				// Script and style blocks are removed before the generic tag pass, because that
				// pass removes only the tags themselves and would leave their inner text behind.
				// The lazy quantifier ends each block at its first closing tag, so
				// <p>Hi<script>x</script></p> becomes Hi.
				inputString = m_script.replaceAll(""); // 过滤script标签

				p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE);
				m_style = p_style.matcher(inputString);
				inputString = m_style.replaceAll(""); // 过滤style标签

				p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
				m_html = p_html.matcher(inputString);
				inputString = m_html.replaceAll(""); // 过滤html标签

				textStr = inputString;
				htmlStr = textStr.trim();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return inputString;
		}
		return htmlStr;// 返回文本字符串
	}

	public static String delHTMLTag(String inputString, String ignored) {
		String htmlStr = inputString;
		try {
			if (inputString != null && !"".equals(inputString)) {
				String textStr = "";
				java.util.regex.Pattern p_script;
				java.util.regex.Matcher m_script;
				java.util.regex.Pattern p_style;
				java.util.regex.Matcher m_style;
				java.util.regex.Pattern p_html;
				java.util.regex.Matcher m_html;

				String regEx_script = "<script[^>]*?>[\\s\\S]*?<\\/script>"; // 定义script的正则表达式
				String regEx_style = "<style[^>]*?>[\\s\\S]*?<\\/style>"; // 定义style的正则表达式
				String regEx_html = "<[^>]+>"; // 定义HTML标签的正则表达式
				p_script = Pattern.compile(regEx_script, Pattern.CASE_INSENSITIVE);
				m_script = p_script.matcher(inputString);
				inputString = m_script.replaceAll(""); // 过滤script标签

				p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE);
				m_style = p_style.matcher(inputString);
				inputString = m_style.replaceAll(""); // 过滤style标签

				p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
				m_html = p_html.matcher(inputString);
				inputString = m_html.replaceAll(""); // 过滤html标签

				textStr = inputString;
				// Trimming happens before &nbsp; is removed, so spaces that sat next to a removed
				// &nbsp; at either end stay in the result.
				htmlStr = textStr.trim().replace("&nbsp;", "");// 剔除&nbsp;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return inputString;
		}
		return htmlStr;// 返回文本字符串
	}

	/**
	 * 将时间字符串转换为时间
	 * 
	 * @param dateString
	 * @return
	 */
	public static Date parseStringToDate(String dateString) {
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
		Date datetime = null;
		try {
			// Parsing is lenient by default and stops once the pattern is satisfied, so text after
			// the date is ignored. A string that cannot be parsed gives null.
			datetime = dateformat.parse(dateString);
		} catch (ParseException e) {
			System.out.println(e.getMessage());
		}
		return datetime;
	}

	/**
	 * 根据生日计算年龄
	 * 
	 * @param birthDate
	 * @return
	 */
	public static int getAge(Date birthDate) {
		int age = 0;

		Calendar born = Calendar.getInstance();
		Calendar now = Calendar.getInstance();
		// A null birth date gives age 0 rather than an error.
		if (birthDate != null) {
			now.setTime(new Date());
			born.setTime(birthDate);
			if (born.after(now)) {
				throw new IllegalArgumentException(
						"Can't be born in the future");
			}
			age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
			// The year difference drops by one while this year's birthday is still ahead. For
			// example, a difference of 14, with today in the birth month on day 10 and the birth
			// day 15, gives 13.
			if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH) || now.get(Calendar.MONTH) == born.get(Calendar.MONTH)
					&& now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH)) {
				age -= 1;
			}
		}
		return age;
	}
	/*
	*转换为人类容易理解的字符串
	* */
	public static String exceptionStr(String errmsg) {


		// Matching ignores case and the timeout check comes first. Any other message is returned
		// unchanged, and a null message throws.
		if(errmsg.toLowerCase().contains("timeout")){
			errmsg= "连接超时,请重试";
		}else if(errmsg.toLowerCase().contains("failed to connect")){
			errmsg= "无法连接服务器,请检查网络设置重试";
		}
		return errmsg;
	}

}
