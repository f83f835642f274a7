/*
 * Annotation processor that writes, to the file named by -AserviceListFile, the qualified name of
 * each type that encloses an element annotated with the Service annotation, one name per line.
 * init opens the writer. process appends names over all rounds, using the classes set to skip
 * names already written, and closes the writer on the final round. If the option is missing or the
 * file cannot be opened, writer stays null and every round does nothing.
 */
package com.zaldavan.sword.tools.compiler;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedOptions;
import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;

@SupportedAnnotationTypes(value = { "com.zaldavan.sword.kernel.base.annotation.Service" })
@SupportedSourceVersion(value = SourceVersion.RELEASE_6)
@SupportedOptions(value = { ServiceAnnotationProcessor.OPTIONS })
public class ServiceAnnotationProcessor extends AbstractProcessor {

	// Passed to javac as -AserviceListFile=path.
	static final String OPTIONS = "serviceListFile";

	private String file = null;

	private PrintWriter writer = null;
	
	// Holds every name written so far, so a type with several annotated members, or one seen again
	// in a later round, appears only once.
	private Set<String> classes = new LinkedHashSet<String>();

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.annotation.processing.AbstractProcessor#init(javax.annotation.processing
	 * .ProcessingEnvironment)
	 */
	@Override
	public synchronized void init(ProcessingEnvironment processingEnv) {
		this.file = processingEnv.getOptions().get(OPTIONS);
		if (this.file == null) {
			System.err.println("没有-A" + OPTIONS + "=<文件>选项!");
			return;
		}
		try {
			// FileWriter truncates any existing file, so each compilation rewrites the list from
			// scratch.
			this.writer = new PrintWriter(new BufferedWriter(new FileWriter(this.file)));
		} catch (IOException ex) {
			System.out.println("生成文件对象" + this.file + "时发生错误");
			ex.printStackTrace();
			this.writer = null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.annotation.processing.AbstractProcessor#process(java.util.Set,
	 * javax.annotation.processing.RoundEnvironment)
	 */
	@Override
	public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
		if (this.writer == null) {
			return false;
		}

		for (TypeElement t : annotations) {
			for (Element e : roundEnv.getElementsAnnotatedWith(t)) {
				// The recorded name is the enclosing element's, so an annotated method in com.x.A
				// yields com.x.A. The cast assumes the annotated element sits directly inside a
				// type.
				TypeElement parent = (TypeElement)(e.getEnclosingElement());
				String clazz = parent.getQualifiedName().toString();
				if (!classes.contains(clazz)) {
					classes.add(clazz);
					this.writer.println(clazz);	
				}
			}
		}

		// The file is complete only after this final round closes the buffered writer.
		if (roundEnv.processingOver()) {
			this.writer.close();
			System.out.println("编译已完成，成功生成文件" + this.file);
		}

		// Returning false leaves the annotation unclaimed, so other processors still receive it.
		return false;
	}

}
