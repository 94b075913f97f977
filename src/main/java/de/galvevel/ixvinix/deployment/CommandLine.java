/*
 * Collects option definitions through addOption, then parse splits an argument array into option
 * values and positional arguments, which the getters and usage read. Options keep the order they
 * were added in, and usage and the required check follow that order.
 */
package de.galvevel.ixvinix.deployment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses the arguments of a command-line tool: options written as -name, an option with a param
 * takes the next argument as its value, all other arguments are positional.
 */
public class CommandLine {
	/**
	 * One option. It takes a value only when addParam was called; the param is the text usage
	 * shows for that value.
	 */
	public static class Option {
		private final String name;
		private final boolean required;
		private String description = "";
		private boolean hasParam = false;
		private String param;

		public Option(String name, boolean required) {
			this.name = name;
			this.required = required;
		}

		public Option addDescription(String description) {
			this.description = description;
			return this;
		}

		public Option addParam(String param) {
			this.hasParam = true;
			this.param = param;
			return this;
		}
	}

	private final String name;
	private final String description;
	/**
	 * Keyed by name without the dash; adding an option under a name already present replaces it
	 * but keeps the first one's place.
	 */
	private final Map<String, Option> options = new LinkedHashMap<>();
	/**
	 * Maps an option name to its given value; only parse fills it.
	 */
	private final Map<String, String> values = new HashMap<>();
	private final List<String> args = new ArrayList<>();

	public CommandLine(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public void addOption(Option option) {
		options.put(option.name, option);
	}

	/**
	 * A flag that is given gets the value "true", an option that is not given stays null.
	 *
	 * @throws IllegalArgumentException for an unknown option, a missing value or a missing
	 *     required option
	 */
	public void parse(String[] arguments) {
		for (int i = 0; i < arguments.length; i++) {
			String arg = arguments[i];
			// A lone dash, and anything not starting with a dash, is positional.
			if (!arg.startsWith("-") || arg.length() == 1) {
				args.add(arg);
				continue;
			}
			// Strips only one dash, so --out is looked up as -out.
			Option option = options.get(arg.substring(1));
			if (option == null) {
				throw new IllegalArgumentException("Unknown option: " + arg);
			}
			if (!option.hasParam) {
				values.put(option.name, "true");
			} else if (i + 1 < arguments.length) {
				// Takes the next argument as the value even when it starts with a dash, and skips
				// it. With flag v and option out, -v -out a.txt f.sql gives v=true, out=a.txt and
				// args [f.sql]. An option given twice keeps its last value.
				values.put(option.name, arguments[++i]);
			} else {
				throw new IllegalArgumentException("Missing value for option: " + arg);
			}
		}
		// Checked only after all arguments are read, so required options may stand in any
		// position.
		for (Option option : options.values()) {
			if (option.required && !values.containsKey(option.name)) {
				throw new IllegalArgumentException("Missing required option: -" + option.name);
			}
		}
	}

	public String[] getArgs() {
		return args.toArray(new String[0]);
	}

	public String getOptionValue(String optionName) {
		return values.get(optionName);
	}

	public String usage() {
		StringBuilder sb = new StringBuilder("Usage: ").append(name).append(" [options] FILE\n");
		sb.append(description).append("\nOptions:\n");
		for (Option option : options.values()) {
			sb.append("  -").append(option.name);
			if (option.hasParam) {
				// An option whose param was set to null shows <value>.
				sb.append(" <").append((option.param != null) ? option.param : "value").append(">");
			}
			sb.append(option.required ? " (required)" : "").append("\n\t");
			sb.append(option.description.replace("\n", "\n\t")).append("\n");
		}
		return sb.toString();
	}
}
