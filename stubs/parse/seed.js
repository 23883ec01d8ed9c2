// Part of the Parse stand-in (test code, not the app): fills a fresh parse-server with seed.json
// over its REST API, with the master key. A file field written {"png": "rrggbb"} becomes an
// uploaded 64x64 PNG of that colour (a plain placeholder). Each class is saved from the file's
// last entry to its first, so the app's newest-first lists show them in the file's order.
// Usage: node seed.js [http://127.0.0.1:1337/parse]
const fs = require('fs');
const path = require('path');
const zlib = require('zlib');

const base = process.argv[2] || 'http://127.0.0.1:1337/parse';
const headers = { 'X-Parse-Application-Id': 'smartport', 'X-Parse-Master-Key': 'smartport-master' };

function png(hex) {
  const chunk = (type, data) => {
    const len = Buffer.alloc(4);
    len.writeUInt32BE(data.length);
    const body = Buffer.concat([Buffer.from(type), data]);
    const crc = Buffer.alloc(4);
    crc.writeUInt32BE(zlib.crc32(body));
    return Buffer.concat([len, body, crc]);
  };
  const size = 64;
  const ihdr = Buffer.alloc(13);
  ihdr.writeUInt32BE(size, 0);
  ihdr.writeUInt32BE(size, 4);
  ihdr[8] = 8; // bit depth
  ihdr[9] = 2; // RGB
  const row = Buffer.concat([Buffer.from([0]), Buffer.from(hex.repeat(size), 'hex')]);
  const pixels = zlib.deflateSync(Buffer.concat(Array(size).fill(row)));
  return Buffer.concat([Buffer.from([137, 80, 78, 71, 13, 10, 26, 10]),
    chunk('IHDR', ihdr), chunk('IDAT', pixels), chunk('IEND', Buffer.alloc(0))]);
}

async function call(method, url, body, type) {
  const res = await fetch(base + url, { method, headers: { ...headers, 'Content-Type': type }, body });
  const json = await res.json();
  if (!res.ok) throw new Error(`${method} ${url}: ${res.status} ${JSON.stringify(json)}`);
  return json;
}

async function main() {
  const seed = JSON.parse(fs.readFileSync(path.join(__dirname, 'seed.json'), 'utf8'));
  for (const cls of Object.keys(seed)) {
    for (const entry of seed[cls].slice().reverse()) {
      for (const [key, value] of Object.entries(entry)) {
        if (value && value.png) {
          const file = await call('POST', `/files/${cls.toLowerCase()}-${value.png}.png`, png(value.png), 'image/png');
          entry[key] = { __type: 'File', name: file.name };
        }
      }
      await call('POST', `/classes/${cls}`, JSON.stringify(entry), 'application/json');
    }
  }
}

main().catch((e) => {
  console.error(e);
  process.exit(1);
});
