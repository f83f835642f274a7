/*
 * A stored-procedure job: the shared job fields plus the procedure name, its parameter list and
 * the data source name, printed through the shared toString layout.
 */
package com.zaldavan.sword.kernel.base.scheduler;

import java.util.List;

/**
 * @description 存储过程任务信息
 */
public class SwordProcedureJob extends AbsSwordJobInfo implements ISwordProcedureJob {

	private static final long serialVersionUID = -6049233604877851723L;

	private String procedureName;
	private List<?> procedureParameterList;
	private String dataSource;

	public String getProcedureName() {
		return procedureName;
	}

	public void setProcedureName(String procedureName) {
		this.procedureName = procedureName;
	}

	public List<?> getProcedureParameterList() {
		return procedureParameterList;
	}

	public void setProcedureParameterList(List<?> procedureParameterList) {
		this.procedureParameterList = procedureParameterList;
	}

	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	@Override
	public String toString() {
		// ownerFields is "", so no owner fields follow orgID; the procedure fields appear right
		// after jobGroup.
		return toString("任务信息(存储过程)", ", procedureName: " + procedureName + ", procedureParameterList: "
				+ procedureParameterList + ", dataSource: " + dataSource, "");
	}
}
