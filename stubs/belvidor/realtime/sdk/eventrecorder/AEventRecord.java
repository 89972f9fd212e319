// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.eventrecorder;

import java.util.ArrayList;
import java.util.List;

/**
 * An event record: its id, the support interface and support id, the categories it is filed
 * under, its contexts and detail values, and the sources of its parameters. Each parameter source
 * is either a context class (the parameter is that context's value) or an Integer index into the
 * detail values. toString() gives the record as EventRecorder writes it.
 */
public abstract class AEventRecord
{
	private final int event_id;
	private final String support_interface;
	private final int support_id;
	private final ACategory[] categories;
	private final List<AContext> contexts = new ArrayList<AContext>();
	private final Object[] detail;
	private final Object[] param_sources;
	private final int[] closes;
	private final int[] closes_support_ids;
	private final byte[] prev_data;

	protected AEventRecord(int event_id, String support_interface, int support_id, ACategory[] categories,
			AContext[] contexts, Object[] detail, Object[] param_sources, int[] closes, int[] closes_support_ids,
			byte[] prev_data)
	{
		this.event_id = event_id;
		this.support_interface = support_interface;
		this.support_id = support_id;
		this.categories = categories == null ? new ACategory[0] : categories;
		if (contexts != null)
		{
			for (AContext context : contexts)
			{
				if (context != null)
					this.contexts.add(context);
			}
		}
		this.detail = detail == null ? new Object[0] : detail;
		this.param_sources = param_sources == null ? new Object[0] : param_sources;
		this.closes = closes;
		this.closes_support_ids = closes_support_ids;
		this.prev_data = prev_data;
	}

	/**
	 * The low 16 bits of an event id.
	 */
	public static int getLowWord(int event_id)
	{
		return event_id & 0xFFFF;
	}

	/**
	 * The first context of the class (or a subclass), or null.
	 */
	public AContext getContext(Class<?> context_class)
	{
		for (AContext context : contexts)
		{
			if (context_class.isInstance(context))
				return context;
		}
		return null;
	}

	/**
	 * Adds a context; null is ignored.
	 */
	public void addContext(AContext context)
	{
		if (context != null)
			contexts.add(context);
	}

	/**
	 * The record in one line: id, support interface and id, categories, the parameters and, when
	 * present, the events it closes and the length of the previous data.
	 */
	@Override
	public String toString()
	{
		StringBuilder text = new StringBuilder();
		text.append(String.format("event 0x%08X", event_id));
		text.append(" support ").append(support_interface).append('/').append(support_id);
		text.append(" categories [");
		for (int i = 0; i < categories.length; i++)
			text.append(i == 0 ? "" : ", ").append(categories[i]);
		text.append("] params [");
		for (int i = 0; i < param_sources.length; i++)
			text.append(i == 0 ? "" : ", ").append(getParam(param_sources[i]));
		text.append(']');
		if (closes != null)
		{
			text.append(" closes [");
			for (int i = 0; i < closes.length; i++)
			{
				text.append(i == 0 ? "" : ", ").append(String.format("0x%08X", closes[i]));
				if (closes_support_ids != null && i < closes_support_ids.length)
					text.append('/').append(closes_support_ids[i]);
			}
			text.append(']');
		}
		if (prev_data != null)
			text.append(" previous data ").append(prev_data.length).append(" bytes");
		return text.toString();
	}

	private String getParam(Object source)
	{
		if (source instanceof Class)
		{
			AContext context = getContext((Class<?>)source);
			return context == null ? "<no " + ((Class<?>)source).getSimpleName() + ">" : context.toString();
		}
		if (source instanceof Integer)
		{
			int index = ((Integer)source).intValue();
			return index < detail.length ? String.valueOf(detail[index]) : "<no detail " + index + ">";
		}
		return String.valueOf(source);
	}
}
