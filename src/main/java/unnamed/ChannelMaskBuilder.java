package unnamed;

import java.util.List;

/**
 * Packs the channel bits of a chain of devices into one BitMask, twelve bits per side, with the
 * highest bit first. The first device adds only its right side. Each later device adds its left
 * side and then its right side, skipping the right side when it is null.
 */
public final class ChannelMaskBuilder
{
	public static BitMask buildMask(List<DeviceLinkState> states)
	{
		// Sizing example: 3 states give (3 << 1) - 1 = 5 sides, because the first device's left
		// side is excluded. If the last device has no right side this drops to 4, giving a 48-bit
		// mask.
		int _Max = (states.size() << 1) - 1;

		DeviceLinkState _Device = states.get(states.size() - 1);
		if (_Device.getRight() == null)
		{
			_Max -= 1;
		}
		BitMask _Mask = new BitMask(12 * _Max);

		_Device = states.get(0);
		int _Index = 0;
		int _Channels = _Device.getRight().getValue();
		for (int i = 11; i >= 0; i--)
		{
			int _Value = (1 << i);

			if ((_Channels & _Value) != 0)
			{
				_Mask.set(_Index);
			}
			_Index++;
		}

		for (int i = 1; i < states.size(); i++)
		{
			_Device = states.get(i);

			_Channels = _Device.getLeft().getValue();
			for (int j = 11; j >= 0; j--)
			{
				int _Value = (1 << j);

				if ((_Channels & _Value) != 0)
				{
					_Mask.set(_Index);
				}
				_Index++;
			}

			if (_Device.getRight() != null)
			{
				_Channels = _Device.getRight().getValue();
				for (int j = 11; j >= 0; j--)
				{
					int _Value = (1 << j);

					if ((_Channels & _Value) != 0)
					{
						_Mask.set(_Index);
					}
					_Index++;
				}
			}
		}
		return _Mask;
	}
}
