/*
 * Rejects HTML fragments that use tags, attributes or img sources outside a fixed jsoup safelist,
 * and names each offender in the violation message. isValid skips null or empty input.
 * getInvalidElements first checks cheaply with Jsoup.isValid and the img source rule. Only on
 * failure does it clean the fragment and compare the dirty and cleaned documents to collect sorted
 * names of removed tags, removed attributes and rejected sources.
 */
package com.ellerel.report.validation.validator;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Safelist;
import org.springframework.util.StringUtils;

public class HtmlContentValidator implements ConstraintValidator<HtmlContent, String> {

	public static final String CONTAINS_INVALID_ELEMENTS = "Contains not permitted elements: [%s]";

	/**
	 * Extends the basic safelist with s and img tags, a style attribute on every tag and a few
	 * per-tag attributes. img src is allowed here and narrowed further by getInvalidImgSources.
	 */
	private static final Safelist SAFELIST = Safelist.basic()
			.addTags("s", "img")
			.addAttributes(":all", "style")
			.addAttributes("img", "src")
			.addAttributes("li", "data-list")
			.addAttributes("span", "contenteditable")
			.addAttributes("span", "class")
			.addAttributes("p", "class");

	@Override
	public boolean isValid(String value, ConstraintValidatorContext context) {
		Set<String> invalidElements = StringUtils.hasLength(value) ? getInvalidElements(value) : Set.of();
		if (StringUtils.hasLength(value) && !invalidElements.isEmpty()) {
			createCustomValidatorContext(context,
					String.format(CONTAINS_INVALID_ELEMENTS, String.join(", ", invalidElements)));
			return false;
		}
		return true;
	}

	private Set<String> getInvalidElements(String htmlContent) {
		// getInvalidImgSources adds the data-image rule on top of the safelist, so sources are
		// checked even when the safelist test passes.
		boolean valid = Jsoup.isValid(htmlContent, SAFELIST);
		Document dirty = Jsoup.parseBodyFragment(htmlContent);
		Set<String> invalidImgSources = getInvalidImgSources(dirty);
		if (valid && invalidImgSources.isEmpty()) {
			return Set.of();
		}

		// Whatever is missing after cleaning is reported as not permitted
		Document clean = Jsoup.parseBodyFragment(Jsoup.clean(htmlContent, SAFELIST));
		// A TreeSet keeps names sorted and drops duplicates, so two script tags report "script"
		// once.
		Set<String> invalidElements = new TreeSet<>();
		invalidElements.addAll(getInvalidTags(dirty, clean));
		invalidElements.addAll(getInvalidAttributes(dirty, clean));
		invalidElements.addAll(invalidImgSources);
		return invalidElements;
	}

	private Set<String> getInvalidTags(Document dirty, Document clean) {
		// All elements within body are compared. A tag counts as removed only if it appears
		// nowhere in the cleaned document.
		return dirty.body().getAllElements().stream()
				.map(Element::nodeName)
				.filter(tag -> clean.select(tag).first() == null)
				.collect(Collectors.toCollection(TreeSet::new));
	}

	/**
	 * Each attribute becomes a tag[attr] selector such as "a[onclick]". It is reported only when
	 * no element in the cleaned document still matches it.
	 */
	private Set<String> getInvalidAttributes(Document dirty, Document clean) {
		return dirty.body().getAllElements().stream()
				.flatMap(el -> el.attributes().asList().stream()
						.map(attr -> String.format("%s[%s]", el.nodeName(), attr.getKey())))
				.filter(tagAttr -> clean.select(tagAttr).first() == null)
				.collect(Collectors.toCollection(TreeSet::new));
	}

	// Only inline data images of common formats are allowed as img sources
	private Set<String> getInvalidImgSources(Document dirty) {
		return dirty.body().select("img[src]").stream()
				.filter(el -> !el.attr("src").isEmpty())
				.map(el -> el.attr("src"))
				.map(src -> src.length() > 30 ? src.substring(0, 30) + "..." : src)
				.filter(src -> !src.isEmpty()
						&& !src.toLowerCase().startsWith("data:image/png;")
						&& !src.toLowerCase().startsWith("data:image/jpeg;")
						&& !src.toLowerCase().startsWith("data:image/jpg;")
						&& !src.toLowerCase().startsWith("data:image/gif;")
						&& !src.toLowerCase().startsWith("data:image/bmp;")
						&& !src.toLowerCase().startsWith("data:image/webp;"))
				.map(src -> String.format("img[src=\"%s\"]", src))
				.collect(Collectors.toCollection(TreeSet::new));
	}

	private void createCustomValidatorContext(ConstraintValidatorContext context, String message) {
		context.disableDefaultConstraintViolation();
		context.buildConstraintViolationWithTemplate(message).addConstraintViolation();
	}

}
