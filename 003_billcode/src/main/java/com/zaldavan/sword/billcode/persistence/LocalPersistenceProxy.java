/*
 * Reads and writes sequence records in a paged cache file. Each page holds an 8-byte header, whose
 * first byte is a bitmask of used records, followed by 8 records of 512 bytes. A proxy walks pages
 * with hasNextPage and nextPage and reads the header and names by seeking. Once a record is
 * claimed, calcPosAndLock or copy maps that record's value area into memory and sets locked, after
 * which the proxy refuses to move and writeCacheValue writes through the mapping.
 */
package com.zaldavan.sword.billcode.persistence;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 *
 *
 * 本地持久类代理<br>
 *
 * 记录文件结构<br>
 * 每页包含8字节页头和8条记录区，每条记录512字节<br>
 *
 * 页面结构:<br>
 *
 * 第1字节的7-0位为记录存储标识(0:代表对应的记录区内没有数据 1：代表对应的记录区内有数据),每条记录占一位<br>
 * 保留 占7字节<div/>
 *
 * 记录区结构<br>
 *
 * 1.记录名长度 占4字节<br>
 * 2.记录名称 每个字符2字节<br>
 * 3.当前值 长整型 8字节<br>
 * 4.缓存下限值 长整型 8字节<br>
 * 5.缓存上限值 长整型 8字节<br>
 * 6.X 保留长度<br>
 *
 *<p>
 */
class LocalPersistenceProxy {

	static final int PAGE_HEAD_LENGTH = 8;
	static final int PAGE_RECORD_LENGTH = 512;
	static final int PAGE_RECORD_COUNT = 8;
	static final int PAGE_RECORD_AREA_LENGTH = 4096;
	/**
	 * 8 + 512 * 8 = 4104 bytes per page.
	 */
	static final int PAGE_SIZE = PAGE_HEAD_LENGTH + PAGE_RECORD_LENGTH
			* PAGE_RECORD_COUNT;

	private final RandomAccessFile f;
	private boolean locked = false;

	private String name;
	private int nameLength;
	/**
	 * Starts one page before offset 0, so the first nextPage lands on page 0; a page counts while
	 * its start offset is below the file length.
	 */
	private long head = 0L - PAGE_SIZE;
	private long pos = 0L;
	/**
	 * Bit i set means record i is used; since the byte is signed, all eight bits set reads as -1.
	 */
	private byte emptyFlag;
	private MappedByteBuffer buffer;
	private final boolean syncWrite;

	public LocalPersistenceProxy(RandomAccessFile f, boolean syncWrite) {
		this("", f, syncWrite);
	}

	public LocalPersistenceProxy(String name, RandomAccessFile f,
			boolean syncWrite) {
		this.name = name;
		this.nameLength = this.name.length();
		this.f = f;
		this.syncWrite = syncWrite;
	}

	public String getName() {
		return name;
	}

	/**
	 * Claims the lowest free record in the first page that is not full; if every page is full,
	 * appends 5 zeroed pages and claims record 0 of the first new page.
	 */
	public void findEmptyRecord() throws IOException {
		while (hasNextPage()) {
			nextPage();
			readEmptyFlag();
			if (isFull()) {
				continue;
			}

			int recordNum = findEmptyReodeInPage();
			writeBaseInfo(recordNum);
			return;
		}

		addPageAndGotoHead(5);
		writeBaseInfo(0);
	}

	public boolean hasNextPage() throws IOException {
		return head + PAGE_SIZE < f.length();
	}

	public void nextPage() throws IOException {
		if (locked) {
			throw new IOException("单据号的缓存数据记录位置已被锁定，不允许重定位记录位置");
		}
		head += PAGE_SIZE;
	}

	public void gotoPageHead() throws IOException {
		f.seek(head);
	}

	public void gotoPageRecord(int recordNum) throws IOException {
		// For example, record 3 of the page at 4104 starts at 4104 + 8 + 1536 = 5648.
		pos = head + PAGE_HEAD_LENGTH + (PAGE_RECORD_LENGTH * recordNum);
		gotoPos();
	}

	private void gotoPos() throws IOException {
		f.seek(pos);
	}

	private int findEmptyReodeInPage() {
		int i = 0;
		for (; i < PAGE_RECORD_COUNT && !isEmpty(i); i++) {
		}
		return i;
	}

	public void addPageAndGotoHead(int pageNum) throws IOException {

		if (locked) {
			throw new IOException("单据号的缓存数据记录位置已被锁定，不允许重定位记录位置");
		}

		final int length = PAGE_SIZE * pageNum;
		// Appended pages are all zero bytes, so their flags already mark every record free.
		this.emptyFlag = 0;
		this.head = f.length();
		f.seek(this.head);
		f.write(new byte[length]);
	}

	private void writeBaseInfo(int recordNum) throws IOException {
		calcPosAndLock(recordNum);
		// The flag bit is set in memory before writeEmptyFlag stores the whole header byte.
		setFlag(recordNum, true);
		writeName();
		writeEmptyFlag();
	}

	private void calcPosAndLock(int recordNum) throws IOException {

		if (locked) {
			throw new IOException("单据号的缓存数据记录位置已被锁定，不允许重定位记录位置");
		}

		// Only record numbers 0 to 7 are allowed.
		if (recordNum + 1 > 8) {
			throw new IOException("单据号缓存数据文件的每个页内最多允许存放"
					+ PAGE_RECORD_COUNT + "条记录");
		}
		gotoPageRecord(recordNum);
		createMappedByteBuffer();
		this.locked = true;
	}

	public void deleteRecord(int recordNum) throws IOException {
		// Clears the record's header bit and zeroes all 512 bytes.
		this.locked = false;
		clearEmptyFlag(recordNum);
		claerNameAndCacheValue(recordNum);
	}

	public byte readEmptyFlag() throws IOException {
		gotoPageHead();
		this.emptyFlag = f.readByte();
		return this.emptyFlag;
	}

	private void writeEmptyFlag() throws IOException {
		gotoPageHead();
		f.writeByte(this.emptyFlag);
	}

	public void clearEmptyFlag(int recordNum) throws IOException {
		readEmptyFlag();
		setFlag(recordNum, false);
		writeEmptyFlag();
	}

	public String readName() throws IOException {
		gotoPos();
		// Sets nameLength, which readCacheValue uses to find the values, so readName must come
		// first.
		nameLength = f.readInt();
		if (nameLength == 0) {
			return null;
		}
		StringBuilder name = new StringBuilder(nameLength);
		for (int i = 0; i < nameLength; i++) {
			name.append(f.readChar());
		}
		this.name = name.toString();
		return this.name;
	}

	private void writeName() throws IOException {
		gotoPos();
		f.writeInt(nameLength);
		f.writeChars(name);
	}

	public long[] readCacheValue() throws IOException {
		// Values follow the 4-byte length and 2 bytes per character; a 10-character name puts them
		// at pos + 24.
		f.seek(pos + 4 + (nameLength * 2));
		long[] vals = new long[3];
		vals[0] = f.readLong();
		vals[1] = f.readLong();
		vals[2] = f.readLong();
		return vals;
	}

	public void writeCacheValue(long currentValue, long currentMinRange,
			long currentMaxRange, boolean writeMinMax) throws IOException {
		// 使用内存文件映射来处理数据
		buffer.putLong(0, currentValue);
		// Offsets 0, 8 and 16 are the current value, lower bound and upper bound. The buffer
		// exists only after calcPosAndLock or copy has run.
		if (writeMinMax) {
			buffer.putLong(8, currentMinRange);
			buffer.putLong(16, currentMaxRange);
		}
		if (syncWrite) {
			buffer.force();
		}
	}

	private void claerNameAndCacheValue(int recordNum) throws IOException {
		gotoPageRecord(recordNum);
		for (int i = 0; i < PAGE_RECORD_LENGTH; i++) {
			f.writeByte(0);
		}
	}

	public boolean isFull() {
		return emptyFlag == -1;
	}

	public boolean isEmpty(int recordNum) {
		// For example, emptyFlag 0b00000101 marks records 0 and 2 as used, so isEmpty(1) is true.
		return ((emptyFlag >> recordNum) & 1) == 0;
	}

	private void setFlag(int recordNum, boolean flag) {
		if (flag) {
			this.emptyFlag |= (1 << recordNum);
		} else {
			this.emptyFlag &= ~(1 << recordNum);
		}
	}

	private void createMappedByteBuffer() throws IOException {
		// The mapping starts just after the name and runs to the end of the record; a 10-character
		// name gives offset pos + 24 and length 488.
		int nameFieldLength = 4 + (nameLength * 2);
		buffer = f.getChannel().map(FileChannel.MapMode.READ_WRITE,
				pos + nameFieldLength, PAGE_RECORD_LENGTH - nameFieldLength);
		if (buffer == null) {
			throw new IOException("影射单据号本地缓存数据记录到内存失败!");
		}
	}

	/**
	 * 克隆一份
	 */
	public LocalPersistenceProxy copy() throws IOException {
		// The new proxy shares the open file but gets its own mapping and is locked, leaving this
		// proxy free to keep scanning.
		LocalPersistenceProxy proxy = new LocalPersistenceProxy(f, syncWrite);
		proxy.name = name;
		proxy.nameLength = nameLength;
		proxy.head = head;
		proxy.pos = pos;
		proxy.emptyFlag = emptyFlag;
		proxy.createMappedByteBuffer();
		proxy.locked = true;
		return proxy;
	}
}
