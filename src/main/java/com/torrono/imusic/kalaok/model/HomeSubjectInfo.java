/*
 * Serializable home page subject record holding its id, name, info text, logo and a type string,
 * all as public fields.
 */
package com.torrono.imusic.kalaok.model;

import java.io.Serializable;

/**
 * 首页主题信息
 */
public class HomeSubjectInfo implements Serializable {

		private static final long serialVersionUID = 1L;
		/**
		 * 主题id
		 */
		public int m_special_id;
	
		/**
		 * 主题名称
		 */
		public String m_special_name;
	
		/**
		 * 主题信息
		 */
		public String m_special_info;
	
		/**
		 * 主题logo
		 */
		public String m_special_logo;

		public String m_special_type;
}
