/*
 * Holds shared theme constants and rebuilds a Schedule from its stored XML bytes.
 */
package com.dornemex.bos.qing.util;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.common.xml.XmlParsingException;
import com.dornemex.bos.qing.common.xml.XmlUtil;
import com.dornemex.bos.qing.schedule.exception.ScheduleModelParseException;
import com.dornemex.bos.qing.schedule.model.Schedule;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;

public class ThemeDetailUtil {
	/** 新建主题 */
	public static final String TYPE_SUBJECT = "0";
	
	/** 邮件推送 */
	public static final int EMAIL_PUSH = -1;
	/** 定时抽取  */
	public static final String TIMING_EXTRACTION = "timing";
	/** 实时抽取  */
	public static final String REALTIME_EXTRACTION = "realTime";


	/**
	 * byte[] -> schedule
	 * 
	 * @param scheduleBytes
	 * @return
	 * @throws SQLException
	 */
	public static Schedule bytes2Schedule(byte[] scheduleBytes) throws SQLException {
		// The bytes are copied into a buffer only to test their size. An empty array skips parsing
		// and returns a blank new Schedule, while a non-empty one is parsed from its root element.
		// I/O, XML and schedule parse errors are all rethrown as SQLException wrapping the cause,
		// so callers handle one exception type.
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		Schedule schedule = new Schedule();
		try {
			outputStream.write(scheduleBytes);
			if (outputStream.size() > 0) {
				IXmlElement nodeSchedule = XmlUtil.loadRootElement(new ByteArrayInputStream(outputStream.toByteArray()));
				schedule.fromXml(nodeSchedule);
			}			
		} catch (IOException e) {
			throw new SQLException(e);
		} catch (XmlParsingException e) {
			throw new SQLException(e);
		} catch (ScheduleModelParseException e) {
			throw new SQLException(e);
		}
		return schedule;
	}
	
}
