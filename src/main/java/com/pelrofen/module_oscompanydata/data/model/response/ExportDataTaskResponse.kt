package com.pelrofen.module_oscompanydata.data.model.response

/** The report export task that the server started; its report is mailed. */
class ExportDataTaskResponse(val task_id: String)
