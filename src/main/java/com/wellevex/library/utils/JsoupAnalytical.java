/*
 * Parses HTML pages with Jsoup to find one page link and to copy a student's name, department and
 * major into the "seatinfo" SharedPreferences. getUserInfoUrl builds an absolute link from the
 * href of the link carrying a fixed label plus a fixed host. The two save methods read table rows
 * by position and differ only in the CSS selector and the row indexes.
 */
package com.wellevex.library.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class JsoupAnalytical {
	/**
	 * 解析mainhtml的内容并从中获取“个人信息”的url 地址
	 */
	public String getUserInfoUrl(String mainhtml) {
		String path1 = "http://jwxt.njit.edu.cn";
		// 获取HTML文档
		Document doc = Jsoup.parse(mainhtml);
		// 查找所有的超链接的a标签
		Elements links = doc.select("a[href]");
		// Collects the href of every link whose text exactly equals the label; with no match the
		// returned link is just the host followed by "/".
		StringBuffer sff = new StringBuffer();
		for (Element link : links) {
			if (link.text().equals("个人信息")) {
				sff.append(link.attr("href"));
			}
		}
		String str = sff.toString();
		String studentinfo_url = path1 + "/" + str;
		return studentinfo_url;
	}

	/**
	 * 解析学生信息，成功返回200，失败返回404
	 */
	public int saveStudentInfo(Context context, String studeng_info) {
		try {
			SharedPreferences sp = context.getSharedPreferences(
					"seatinfo", Context.MODE_PRIVATE);
			Document student_infodoc = Jsoup.parse(studeng_info);
			String regularExpression = "div.main_box div.mid_box span.formbox table.formlist tbody tr";
			Elements elts = student_infodoc.select(regularExpression);
			// Rows are read by fixed position (1, 12, 14), second cell of each. A page with fewer rows
			// (an error or expired-session page) goes to the catch and returns 404, with nothing written.
			String name = elts.get(1).select("td").get(1).text();
			String department = elts.get(12).select("td").get(1).text();
			String professional = elts.get(14).select("td").get(1).text();

			SharedPreferences.Editor editor = sp.edit();
			editor.putString("name", name);
			editor.putString("department", department);
			editor.putString("professional", professional);
			// The three keys are committed together, and only after all three cells were read, so
			// a partial profile is never stored.
			editor.commit();

		} catch (Exception e) {
			e.printStackTrace();
			return 404;
		}
		return 200;
	}

	/**
	 * 解析学生信息，成功返回200，失败返回404
	 */
	public int saveStudentInfo_NS(Context context, String studeng_info) {
		try {
			SharedPreferences sp = context.getSharedPreferences(
					"seatinfo", Context.MODE_PRIVATE);
			Document student_infodoc = Jsoup.parse(studeng_info);
			// Matches rows of every table in document order, so rows 1, 3 and 4 count across all
			// tables; too few rows throws, giving 404 with nothing stored.
			String regularExpression = "table tbody tr";
			Elements elts = student_infodoc.select(regularExpression);
			String name = elts.get(1).select("td").get(1).text();
			String department = elts.get(3).select("td").get(1).text();
			String professional = elts.get(4).select("td").get(1).text();

			SharedPreferences.Editor editor = sp.edit();
			editor.putString("name", name);
			editor.putString("department", department);
			editor.putString("professional", professional);
			editor.commit();

		} catch (Exception e) {
			e.printStackTrace();
			return 404;
		}
		
		return 200;
		
	}
}
